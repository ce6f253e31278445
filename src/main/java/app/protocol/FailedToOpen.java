/*
 * A handshake result with no fields: all instances are equal, share one fixed hash and print as a
 * failed transport.open().
 */
package app.protocol;

import handshake.HandshakeResult;

public final class FailedToOpen extends HandshakeResult {

    public final boolean equals(Object other) {
        return this == other || (other instanceof FailedToOpen);
    }

    public final int hashCode() {
        return -1070115198;
    }

    public final String toString() {
        return "FailedToOpen(reason=transport.open() returned false)";
    }
}
