/*
 * LedController.parseAck returns this shared instance for an 'I' reply byte.
 */
package app.protocol;

import results.CommandResult;

public final class Interrupted extends CommandResult {
    public static final Interrupted instance = new Interrupted();

    public Interrupted() {
        super(0);
    }
}
