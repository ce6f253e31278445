/*
 * Returns the value unchanged, or throws NullPointerException carrying the message when it is
 * null.
 */
package app.checks

object Checks {
    fun <T> requireNonNull(value: T, message: String): T = java.util.Objects.requireNonNull(value, message)
}
