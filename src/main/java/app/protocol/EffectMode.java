/*
 * Effect modes, each holding the byte that sendEffect writes into its effect command.
 */
package app.protocol;

public enum EffectMode {
    IDLE((byte) 0xA2),
    STREAM((byte) 0xA3),
    FIRE((byte) 0xA4),
    NORTH((byte) 0xA5),
    RAINBOW((byte) 0xA6);

    public final byte code;

    EffectMode(byte code) {
        this.code = code;
    }
}
