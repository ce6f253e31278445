/*
 * An immutable pair of a handshake token and a serial hex string, compared by both values; equals
 * and hashCode call methods on serialHex, so it must not be null.
 */
package app.protocol;

public final class HandshakeAnswer {
    public final int handshakeToken;

    public final String serialHex;

    public HandshakeAnswer(int handshakeToken, String serialHex) {
        this.handshakeToken = handshakeToken;
        this.serialHex = serialHex;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof HandshakeAnswer) {
            HandshakeAnswer handshakeAnswer = (HandshakeAnswer) other;
            return this.handshakeToken == handshakeAnswer.handshakeToken && this.serialHex.equals(handshakeAnswer.serialHex);
        }
        return false;
    }

    public final int hashCode() {
        // The hash is the token hash times 31 plus the string hash, so token 2 with serial "A"
        // gives 2*31+65 = 127.
        return (Integer.hashCode(this.handshakeToken) * 31) + this.serialHex.hashCode();
    }

    public final String toString() {
        return "HandshakeAnswer(handshakeToken=" + this.handshakeToken + ", serialHex=" + this.serialHex + ")";
    }

}
