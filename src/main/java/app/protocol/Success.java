/*
 * A successful handshake result carrying the token and serial, compared by both values; serial
 * must not be null, because equals and hashCode call its methods.
 */
package app.protocol;

import handshake.HandshakeResult;

public final class Success extends HandshakeResult {
    public final int token;
    public final String serial;

    public Success(int token, String serial) {
        this.token = token;
        this.serial = serial;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof Success) {
            Success success = (Success) other;
            return this.token == success.token && this.serial.equals(success.serial);
        }
        return false;
    }

    public final int hashCode() {
        // The hash is the token hash times 31 plus the serial hash, so token 1 with serial "B"
        // gives 31+66 = 97.
        return (Integer.hashCode(this.token) * 31) + this.serial.hashCode();
    }

    public final String toString() {
        return "Success(token=" + this.token + ", serial=" + this.serial + ")";
    }
}
