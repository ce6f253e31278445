/*
 * A daemon thread that keeps the strip in STREAM by resending that effect whenever the
 * controller's last send is more than KEEP_ALIVE_MS old. It reads the controller's streaming,
 * callback and lastSendTime on every pass, so it stops when streaming is cleared, callback is
 * replaced or the thread is interrupted.
 */
package events;

import app.protocol.EffectMode;
import app.protocol.LedController;

/**
 * The worker that keeps the strip in STREAM while the app streams: when no frame went out for
 * KEEP_ALIVE_MS it sends the STREAM effect again. It ends when streaming stops, when it is no longer
 * the controller's callback, or when it is interrupted.
 */
public final class Callback extends Thread {
    public static final long KEEP_ALIVE_MS = 1000;

    private final LedController device;
    private final int level;
    private final int speedMs;

    public Callback(LedController device, int level, int speedMs) {
        super("led-keep-alive");
        // Daemon, so this thread never keeps the process alive on its own.
        setDaemon(true);
        this.device = device;
        this.level = level;
        this.speedMs = speedMs;
    }

    @Override
    public void run() {
        try {
            // The callback == this check lets a newer worker take over even if this one missed its
            // interrupt.
            while (device.streaming && device.callback == this && !isInterrupted()) {
                if (System.currentTimeMillis() - device.lastSendTime > KEEP_ALIVE_MS) {
                    device.sendEffect(EffectMode.STREAM, level, speedMs, 0, 0, 0);
                }
                // Polling every 100 ms means a resend comes between 1000 and about 1100 ms after
                // the last send, plus the time the send itself takes.
                Thread.sleep(100);
            }
        } catch (InterruptedException ignored) {
            // asked to stop
        }
    }
}
