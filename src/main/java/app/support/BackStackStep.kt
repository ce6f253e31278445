/*
 * Back-event handler over a LedOwner: in mode 0, the last back-stack entry becomes current, or
 * null when the stack is empty.
 */
package app.support

class BackStackStep(val owner: LedOwner, val mode: Int) : (BackEvent) -> Unit {
    override fun invoke(event: BackEvent) {
        when (mode) {
            0 -> owner.current = owner.backStack.lastOrNull()
            else -> owner.backStack.lastOrNull()
        }
    }
}
