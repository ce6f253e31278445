/*
 * Callable function reference whose invoke calls refresh() on the LedOwner receiver for every
 * kind; the other arguments only initialize FunctionReferenceImpl.
 */
package app.support

class ReceiverDelegate(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    val kind: Int,
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke() {
        when (kind) {
            0 -> (receiver as LedOwner).refresh()
            else -> (receiver as LedOwner).refresh()
        }
    }
}
