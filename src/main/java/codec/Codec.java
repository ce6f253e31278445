/*
 * Holds the ByteArraySource it is built with in a public final field.
 */
package codec;

import app.protocol.ByteArraySource;

public final class Codec {
    public final ByteArraySource source;

    public Codec(ByteArraySource source) {
        this.source = source;
    }
}
