/*
 * A handshake result with no fields and a shared instance, compared by identity.
 */
package app.protocol;

import handshake.HandshakeResult;

public final class Cancelled extends HandshakeResult {
    public static final Cancelled instance = new Cancelled();

    public Cancelled() {
    }
}
