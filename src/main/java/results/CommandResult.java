/*
 * Holds a reply's integer code and a shared clamp helper.
 */
package results;

/**
 * Base of every reply to a command sent to the strip.
 */
public abstract class CommandResult {
    public final int code;

    public CommandResult(int code) {
        this.code = code;
    }

    /**
     * clamp(300, 0, 255) gives 255.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
