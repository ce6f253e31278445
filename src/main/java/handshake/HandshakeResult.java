/*
 * Builds and checks the strip's byte frames and runs the connect handshake. handshake opens the
 * transport and, up to three times, clears stale input, writes a sealed A1 frame and passes the
 * reply to parseAnswer. A valid answer becomes Success with its token and serial. Every builder
 * leaves a spare last byte, which sealed fills with the XOR from checksum.
 */
package handshake;

import app.protocol.FailedToOpen;
import app.protocol.HandshakeAnswer;
import app.protocol.HandshakeFailed;
import app.protocol.Success;
import app.protocol.UsbSerialTransport;

/**
 * Outcome of connecting to the strip, and the frames the app writes to it. Every frame starts with
 * its type byte and ends with the XOR of all bytes before it; numbers are big-endian.
 * <ul>
 * <li>handshake: A1, check. The strip answers A1, token (2), serial (4), check.</li>
 * <li>effect: mode, direction, level, speed ms (2), sequence (2), min, max, check; the strip answers
 * one ACK byte.</li>
 * <li>stream header: B0, direction, level, speed ms (2), check; no answer.</li>
 * <li>stream data: B1, speed ms (2), LED count (2), three bytes per LED, check; no answer.</li>
 * </ul>
 */
public abstract class HandshakeResult {
    public static final byte HANDSHAKE = (byte) 0xA1;
    public static final byte STREAM_HEADER = (byte) 0xB0;
    public static final byte STREAM_DATA = (byte) 0xB1;
    public static final int ANSWER_LENGTH = 8;

    /**
     * Opens the transport and asks for the strip's answer, up to three times.
     */
    public static HandshakeResult handshake(UsbSerialTransport transport) throws InterruptedException {
        if (!transport.open()) {
            return new FailedToOpen();
        }
        for (int attempt = 0; attempt < 3; attempt++) {
            // Drops bytes left from an earlier attempt so they are not parsed as this attempt's
            // answer.
            transport.receiveQueue.clear();
            try {
                transport.write(sealed(new byte[]{HANDSHAKE, 0}));
                HandshakeAnswer answer = parseAnswer(transport.readBytes(200, ANSWER_LENGTH));
                if (answer != null) {
                    return new Success(answer.handshakeToken, answer.serialHex);
                }
            } catch (java.io.IOException | IllegalStateException ignored) {
                // the next attempt writes again
            }
        }
        // Reached only after three failed attempts; the opened port is closed before
        // HandshakeFailed is returned.
        transport.close();
        return new HandshakeFailed();
    }

    /**
     * Null unless the bytes are a whole answer with a matching check byte.
     */
    public static HandshakeAnswer parseAnswer(byte[] b) {
        if (b.length != ANSWER_LENGTH || b[0] != HANDSHAKE || checksum(b, b.length - 1) != b[b.length - 1]) {
            return null;
        }
        // The token is big-endian: bytes 0x12 0x34 give 0x1234 (4660), and the mask keeps a
        // negative byte from sign-extending.
        int token = ((b[1] & 255) << 8) | (b[2] & 255);
        // %X prints a negative Byte as unsigned, so 0xAB becomes AB and the serial is always eight
        // hex digits.
        return new HandshakeAnswer(token, String.format("%02X%02X%02X%02X", b[3], b[4], b[5], b[6]));
    }

    public static byte[] buildEffectCommand(byte mode, byte dir, byte level, int speedMs, int sequence, byte min, byte max) {
        // mode is the type byte; speedMs and sequence send only their low 16 bits, so 300 ms goes
        // out as 01 2C.
        return sealed(new byte[]{mode, dir, level, (byte) (speedMs >> 8), (byte) speedMs, (byte) (sequence >> 8), (byte) sequence, min, max, 0});
    }

    public static byte[] buildStreamHeader(byte level, byte dir, int speedMs) {
        return sealed(new byte[]{STREAM_HEADER, dir, level, (byte) (speedMs >> 8), (byte) speedMs, 0});
    }

    /**
     * Each colour goes out as its three low bytes, high byte first.
     */
    public static byte[] buildStreamData(int[] frame, int speedMs) {
        // Five header bytes, three per LED and the check, so one LED gives 9 bytes; the count
        // field keeps only the low 16 bits of the length.
        byte[] data = new byte[6 + frame.length * 3];
        data[0] = STREAM_DATA;
        data[1] = (byte) (speedMs >> 8);
        data[2] = (byte) speedMs;
        data[3] = (byte) (frame.length >> 8);
        data[4] = (byte) frame.length;
        for (int i = 0; i < frame.length; i++) {
            // The top byte, alpha in an ARGB colour, is dropped: 0xFF112233 goes out as 11 22 33.
            data[5 + i * 3] = (byte) (frame[i] >> 16);
            data[6 + i * 3] = (byte) (frame[i] >> 8);
            data[7 + i * 3] = (byte) frame[i];
        }
        return sealed(data);
    }

    /**
     * XOR of the first length bytes.
     */
    public static byte checksum(byte[] b, int length) {
        byte x = 0;
        for (int i = 0; i < length; i++) {
            x ^= b[i];
        }
        return x;
    }

    /**
     * Overwrites the last byte in place and returns the same array.
     */
    private static byte[] sealed(byte[] frame) {
        frame[frame.length - 1] = checksum(frame, frame.length - 1);
        return frame;
    }
}
