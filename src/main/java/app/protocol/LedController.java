/*
 * Drives an LED device over a UsbSerialTransport. sendEffect writes a mode command, reads a
 * one-byte ACK and retries on silence or errors. streamFrame writes a header and then frame data,
 * but only while the acknowledged mode is STREAM. Both methods hold one lock per exchange, so
 * their bytes never interleave, and neither writes while opened is false.
 */
package app.protocol;

import android.content.Context;

import events.Callback;
import handshake.HandshakeResult;
import results.CommandResult;

import java.util.concurrent.locks.ReentrantLock;

public final class LedController {

    public final UsbSerialTransport transport;

    public final ReentrantLock lock = new ReentrantLock();
    public volatile int sequence;

    public volatile boolean opened = false;

    /**
     * sendEffect changes this only after an Acknowledged reply, and streamFrame sends nothing
     * unless it is STREAM.
     */
    public volatile EffectMode mode = EffectMode.IDLE;
    public volatile boolean streaming = false;
    public volatile long lastSendTime = 0;

    public Callback callback;

    public LedController(Context context) {
        this.transport = new UsbSerialTransport(context);
    }

    /**
     * Maps one reply byte to a result. Any other byte gives an IoError with its hex value, masked
     * with 255 so that byte -1 prints FF rather than a negative number.
     */
    public static CommandResult parseAck(byte b) {
        if (b == 'A') return Acknowledged.instance;
        if (b == 'D') return Declined.instance;
        if (b == 'I') return Interrupted.instance;
        if (b == 'B') return Busy.instance;
        return new IoError("unexpected ACK 0x" + String.format("%02X", b & 255));
    }

    /**
     * Curves the level roughly as level^3/65536 and then keeps the result within 3..254. For
     * example, level 128 gives 129*129*128 >>> 16 = 32, level 255 gives 255 and is cut to 254, and
     * level 20 gives 0 and is raised to 3.
     */
    public static byte encodeLevel(int level) {
        int clamped = CommandResult.clamp(level, 0, 255);
        int curved = (int) ((((clamped + 1) * (clamped + 1)) * clamped) >>> 16);
        if (curved < 3) {
            return (byte) 3;
        }
        if (curved > 254) {
            return (byte) 254;
        }
        return (byte) curved;
    }

    /**
     * Sends the header, spins for 0.25 ms, sends the data and then records the send time. Write
     * failures are swallowed, so the caller never learns that a frame was lost.
     */
    public final void streamFrame(int speed, int level, int direction, int[] frame) {
        if (!opened) return;
        if (mode != EffectMode.STREAM) return;

        lock.lock();
        try {
            byte encodedLevel = encodeLevel(level);
            int speedMs = CommandResult.clamp(speed, 10, 360);
            byte dir = (byte) CommandResult.clamp(direction, 0, 5);

            // 1. Отправляем заголовок как обычную команду
            byte[] header = HandshakeResult.buildStreamHeader(encodedLevel, dir, speedMs);
            transport.write(header);

            // 2. Ждем 0.25 мс
            long time = System.nanoTime();
            // Spins rather than sleeping so the gap stays near 250,000 ns; the lock stays held, so
            // no command can slip between the header and the data.
            while (System.nanoTime() < time + 250_000) {
                // Активное ожидание
            }

            // 3. Отправляем данные
            byte[] data = HandshakeResult.buildStreamData(frame, speedMs);
            transport.write(data);

            lastSendTime = System.currentTimeMillis();
        } catch (Exception e) {
            // Игнорируем
        } finally {
            lock.unlock();
        }
    }

    /**
     * Makes at most three attempts, each under the lock: clear stale input, write the command and
     * wait up to 20 ms for one ACK byte. A definite answer ends the loop, while silence or an
     * exception brings a 30 ms pause and another try; the last result is returned.
     */
    public final CommandResult sendEffect(EffectMode mode, int level, int speedMs, int dir, int extra1, int extra2) {
        CommandResult noReply = NoReply.instance;
        if (!opened) return NotOpen.instance;

        CommandResult result = noReply;
        for (int i = 1; i < 4; i++) {
            lock.lock();
            try {
                // Очищаем очередь до отправки
                transport.receiveQueue.clear();

                byte fwLevel = encodeLevel(level);
                int fwSpeed = CommandResult.clamp(speedMs, 10, 360);
                byte fwDir = (byte) CommandResult.clamp(dir, 0, 5);
                byte fwMin = (byte) CommandResult.clamp(extra1, 0, 255);
                byte fwMax = (byte) CommandResult.clamp(extra2, 0, 255);

                byte[] command = HandshakeResult.buildEffectCommand(mode.code, fwDir, fwLevel, fwSpeed,
                        sequence, fwMin, fwMax);

                // The queue was emptied just before this write, so the next byte read answers this
                // command and not an earlier one.
                transport.write(command);

                // Читаем 1 байт ACK с таймаутом 20 мс
                byte[] reply = transport.readBytes(20, 1);

                result = reply.length == 0 ? noReply : parseAck(reply[0]);

                if (result instanceof Acknowledged) {
                    this.mode = mode;
                    if (mode == EffectMode.STREAM) {
                        lastSendTime = System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                result = new IoError(msg != null ? msg : "unknown");
            } finally {
                lock.unlock();
            }

            if (result instanceof Acknowledged ||
                result instanceof Declined ||
                result instanceof Interrupted ||
                result instanceof Busy ||
                result instanceof NotOpen) break;

            if (result instanceof NoReply || (result instanceof IoError)) {
                if (i < 3) {
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException ignored) {}
                }
            } else {
                // Any other result type arriving here is treated as a programming error.
                throw new kotlin.NoWhenBranchMatchedException();
            }
        }
        return result;
    }
}
