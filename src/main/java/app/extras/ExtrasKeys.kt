/*
 * Re-exports the lifecycle library's key under which creation extras carry a view model's key.
 */
package app.extras

import androidx.lifecycle.ViewModelProvider

object ExtrasKeys {
    /** The creation-extras key that carries the view model's store key. */
    val MODEL_KEY = ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY
}
