/*
 * A command result holding an error text; two are equal when their messages match, and the hash is
 * the message's hash. parseAck and sendEffect build it, and the message must not be null.
 */
package app.protocol;

import results.CommandResult;

public final class IoError extends CommandResult {
    public final String message;

    public IoError(String message) {
        super(0);
        this.message = message;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof IoError) && this.message.equals(((IoError) obj).message);
        }
        return true;
    }

    public final int hashCode() {
        return this.message.hashCode();
    }

    public final String toString() {
        return "IoError(message=" + this.message + ')';
    }
}
