/*
 * A function object for walking a view tree. Kind 0 returns the parent if it is a View; any other
 * kind returns the SavedStateRegistryOwner stored in the view's tag. Both give null on a miss, and
 * the companion holds one shared instance of each.
 */
package app.view.lookup

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner
import com.example.g4neolight.R

class ViewLookupFunction(
    val kind: Int
) : (View) -> Any? {
    override fun invoke(view: View): Any? = when (kind) {
        0 -> view.parent as? View
        else -> view.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateRegistryOwner
    }

    companion object {
        val parentFinder = ViewLookupFunction(0)
        val savedStateOwnerFinder = ViewLookupFunction(1)
    }
}
