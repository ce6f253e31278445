/*
 * The result sendEffect uses when no ACK byte arrives within 20 ms.
 */
package app.protocol;

import results.CommandResult;

public final class NoReply extends CommandResult {
    public static final NoReply instance = new NoReply();

    public NoReply() {
        super(0);
    }
}
