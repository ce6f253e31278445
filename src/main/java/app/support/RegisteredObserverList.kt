package app.support

/** A back callback registered with a LedOwner; onBack runs when a back press reaches it. */
class RegisteredObserverList(val onBack: Runnable) : ObserverList()
