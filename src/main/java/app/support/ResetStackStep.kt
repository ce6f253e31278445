package app.support

import androidx.compose.foundation.pager.a_2
import androidx.lifecycle.d0_2
import androidx.lifecycle.f0_2
import app.extras.ExtrasKeys
import app.registry.Registry
import com.example.g4neolight.MainActivity

class ResetStackStep(val owner: Any, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> (owner as LedOwner).dispatch()
            1 -> {
                val mr = owner as LedOwner
                mr.backStack.listIterator(mr.backStack.size).takeIf(ListIterator<*>::hasPrevious)?.previous()
                mr.current = null
            }
            2 -> (owner as LedOwner).dispatch()
            else -> {
                val a = owner as MainActivity
                val s = a.viewModelStore
                val m = LinkedHashMap<Any?, Any?>()
                // Registry entries go in first, so the keys set below override them.
                m.putAll(Registry.instance.entries)
                if (a.application != null) m[d0_2.d] = a.application
                m[d0_2.a] = a; m[d0_2.b] = a
                if (a.intent != null && a.intent.extras != null) m[d0_2.c] = a.intent.extras
                val key = "androidx.lifecycle.internal.SavedStateHandlesVM"
                // reuse the stored view model or create and store a new one
                var viewModel = s.a[key] as f0_2?
                if (!f0_2::class.isInstance(viewModel)) {
                    val extras = LinkedHashMap<Any?, Any?>()
                    // The creation extras are a copy of m plus the model key.
                    extras.putAll(m)
                    extras[ExtrasKeys.MODEL_KEY] = key
                    // A failed first creation is retried once; a second failure is reported and
                    // yields null.
                    viewModel = try {
                        f0_2()
                    } catch (e: AbstractMethodError) {
                        try {
                            f0_2()
                        } catch (e2: AbstractMethodError) {
                            a_2.q("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.")
                            return null
                        }
                    }
                    // Any model already stored under the key is replaced, then given a().
                    val previous = s.a.put(key, viewModel) as f0_2?
                    previous?.a()
                }
                return viewModel
            }
        }
        // Modes 0 to 2 always return Unit; only the last mode returns the model or null.
        return Unit
    }
}
