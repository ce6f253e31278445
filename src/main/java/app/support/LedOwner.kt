/*
 * Keeps a stack of back entries and routes each back press to a one-shot current entry, to the
 * newest entry, or to the fallback. addCallback pushes an entry, attaches a cancel holder to its
 * observers and wires its callback to refresh, which recomputes hasCallbacks.
 */
package app.support

/**
 * Dispatches back presses to the newest registered entry, or to the fallback when none is left.
 */
class LedOwner(private val fallback: Runnable?) {
    val backStack = ArrayDeque<ObserverList>()
    var current: ObserverList? = null
    var hasCallbacks = false
        private set

    /** Registers the entry; the returned holder's cancel() removes it again. */
    fun addCallback(entry: RegisteredObserverList): InputFilterHolder {
        backStack.add(entry)
        val cancellable = InputFilterHolder(this, entry)
        entry.observers.add(cancellable)
        refresh()
        val refresh = ReceiverDelegate(0, this, LedOwner::class.java, "refresh", "refresh()V", 0, 0)
        entry.callback = { refresh.invoke() }
        return cancellable
    }

    fun dispatch() {
        // current wins over the stack and is cleared on every dispatch, so it serves a single
        // press. An entry that is not a RegisteredObserverList, or an empty stack, goes to the
        // fallback, and a null fallback drops the press.
        val entry = current ?: backStack.lastOrNull()
        current = null
        if (entry is RegisteredObserverList) entry.onBack.run() else fallback?.run()
    }

    fun refresh() {
        // Tracks only whether the stack is empty, so it changes only when refresh runs.
        hasCallbacks = backStack.isNotEmpty()
    }
}
