/*
 * fail always throws IllegalStateException with the message and never returns normally.
 */
package util;

public final class Errors {
    /**
     * Unchecked, so callers that declare no IOException can fail with a message.
     */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
