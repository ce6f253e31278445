/*
 * The result sendEffect returns at once, without sending, while opened is false.
 */
package app.protocol;

import results.CommandResult;

public final class NotOpen extends CommandResult {
    public static final NotOpen instance = new NotOpen();

    public NotOpen() {
        super(0);
    }
}
