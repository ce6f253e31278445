/*
 * LedController.parseAck returns this result's shared instance for an 'A' reply byte.
 */
package app.protocol;

import results.CommandResult;

public final class Acknowledged extends CommandResult {
    public static final Acknowledged instance = new Acknowledged();

    public Acknowledged() {
        super(0);
    }
}
