/*
 * A handshake result with no fields: all instances are equal, share one fixed hash and print as
 * three failed attempts.
 */
package app.protocol;

import handshake.HandshakeResult;

public final class HandshakeFailed extends HandshakeResult {

    public final boolean equals(Object other) {
        return this == other || (other instanceof HandshakeFailed);
    }

    public final int hashCode() {
        return 1679933679;
    }

    public final String toString() {
        return "HandshakeFailed(reason=no valid answer in 3 attempts)";
    }
}
