/*
 * Holds two 16-entry integer tables and one Codec built over a new ByteArraySource, all created
 * once when the class first loads.
 */
package app.protocol;

import codec.Codec;

public abstract class Keys {

    public static final int[] primaryKey;
    public static final int[] secondaryKey;
    public static final Codec codec;

    static {
        primaryKey = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        secondaryKey = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        ByteArraySource byteArraySource = new ByteArraySource();
        codec = new Codec(byteArraySource);
    }
}
