/*
 * LedController.parseAck returns this shared instance for a 'D' reply byte.
 */
package app.protocol;

import results.CommandResult;

public final class Declined extends CommandResult {
    public static final Declined instance = new Declined();

    public Declined() {
        super(0);
    }
}
