/*
 * Runs a step against an owner by mode: modes 0 and 2 dispatch a LedOwner, and mode 1 clears its
 * current entry. Any other mode fetches or creates the SavedStateHandlesVM in a MainActivity's
 * view-model store and returns that model, while every other mode returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.support

import androidx.lifecycle.SAVED_STATE_REGISTRY_OWNER_KEY
import androidx.lifecycle.VIEW_MODEL_STORE_OWNER_KEY
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import app.extras.ExtrasKeys
import app.registry.Registry
import com.example.g4neolight.MainActivity

class ResetStackStep(val owner: Any, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> (owner as LedOwner).dispatch()
            1 -> {
                val mr = owner as LedOwner
                // Reads the last back-stack entry, if any, without removing it, so the stack keeps
                // its size and only current changes.
                mr.backStack.listIterator(mr.backStack.size).takeIf(ListIterator<*>::hasPrevious)?.previous()
                mr.current = null
            }
            2 -> (owner as LedOwner).dispatch()
            else -> {
                val a = owner as MainActivity
                val s = a.viewModelStore
                val m = LinkedHashMap<Any?, Any?>()
                // Registry entries go in first, so the application, owner and default-args keys
                // put after them replace any registry values under the same keys.
                m.putAll(Registry.instance.entries)
                if (a.application != null) m[APPLICATION_KEY] = a.application
                m[SAVED_STATE_REGISTRY_OWNER_KEY] = a; m[VIEW_MODEL_STORE_OWNER_KEY] = a
                // Default args are added only when the activity has an intent with extras;
                // otherwise the key stays absent.
                if (a.intent != null && a.intent.extras != null) m[DEFAULT_ARGS_KEY] = a.intent.extras
                val key = "androidx.lifecycle.internal.SavedStateHandlesVM"
                // reuse the stored view model or create and store a new one
                var viewModel = s[key] as SavedStateHandlesVM?
                if (!SavedStateHandlesVM::class.isInstance(viewModel)) {
                    val extras = LinkedHashMap<Any?, Any?>()
                    extras.putAll(m)
                    // The extras copy carries the store key as its model key and leaves m
                    // unchanged.
                    extras[ExtrasKeys.MODEL_KEY] = key
                    // A failed first creation is retried once; a second failure throws
                    // UnsupportedOperationException.
                    viewModel = try {
                        SavedStateHandlesVM()
                    } catch (e: AbstractMethodError) {
                        try {
                            SavedStateHandlesVM()
                        } catch (e2: AbstractMethodError) {
                            throw UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
                            return null
                        }
                    }
                    // Any model already stored under the key is replaced, and the store clears it.
                    s.put(key, viewModel!!)
                }
                // Returns the model found in the store, or else the one just created and stored.
                return viewModel
            }
        }
        return Unit
    }
}
