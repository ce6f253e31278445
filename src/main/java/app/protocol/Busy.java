/*
 * LedController.parseAck returns this shared instance for a 'B' reply byte.
 */
package app.protocol;

import results.CommandResult;

public final class Busy extends CommandResult {
    public static final Busy instance = new Busy();

    public Busy() {
        super(0);
    }
}
