/*
 * Observer entry state: the registered holders plus a callback that cancel() runs once.
 */
package app.support

import java.util.concurrent.CopyOnWriteArrayList

abstract class ObserverList {
    var callback: (() -> Unit)? = null
    val observers = CopyOnWriteArrayList<InputFilterHolder>()
}
