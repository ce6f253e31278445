/*
 * A single mutable slot that tasks read their target object from.
 */
package app.support

/** A slot that a task hands on: a Context, a font callback or a nested holder. */
class ValueHolder {
    var value: Any? = null
}
