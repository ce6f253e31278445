package app.support

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/** The view model that keeps an activity's saved-state handles by key. */
class SavedStateHandlesVM : ViewModel() {
    val handles = mutableMapOf<String, SavedStateHandle>()
}
