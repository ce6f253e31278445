package app.protocol;

import android.content.Context;

import com.example.g4neolight.led.UsbSerialTransport$registerPermissionReceiver$receiver$1;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.Errors;

/**
 * The io manager's thread fills receiveQueue through onNewData, and readBytes drains it on the
 * caller's thread. That is why the queue is a concurrent one.
 */
public final class UsbSerialTransport implements SerialInputOutputManager.Listener {
    public final Context context;
    public SerialInputOutputManager ioManager;

    public final ConcurrentLinkedQueue receiveQueue;

    public UsbSerialTransport$registerPermissionReceiver$receiver$1 permissionReceiver;

    public UsbSerialPort port;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public UsbSerialTransport(Context context) {
        this.context = context;
        this.receiveQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Each step has its own try, so one failure does not stop the rest. The reader stops before
     * its port closes, and the queue is emptied so a reopened port starts clean.
     */
    public final void close() {
        UsbSerialTransport$registerPermissionReceiver$receiver$1 receiver = this.permissionReceiver;
        if (receiver != null) {
            try {
                this.context.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        this.permissionReceiver = null;
        try {
            SerialInputOutputManager serialInputOutputManager = this.ioManager;
            if (serialInputOutputManager != null) {
                serialInputOutputManager.stop();
            }
        } catch (Exception ignored) {
        }
        this.ioManager = null;
        try {
            UsbSerialPort usbSerialPort = this.port;
            if (usbSerialPort != null) {
                usbSerialPort.close();
            }
        } catch (Exception ignored) {
        }
        this.port = null;
        this.receiveQueue.clear();
    }

    /**
     * Waits up to timeoutMs for capacity bytes, polling every 2 ms. On timeout it returns what it
     * has, possibly an empty array.
     */
    public final byte[] readBytes(int timeoutMs, int capacity) throws InterruptedException {
        if (this.port == null) {
            Errors.fail("Port closed");
            return null;
        }
        long deadline = System.currentTimeMillis() + ((long) timeoutMs);
        ArrayList received = new ArrayList(capacity);
        while (received.size() < capacity && System.currentTimeMillis() < deadline) {
            Byte b = (Byte) this.receiveQueue.poll();
            if (b != null) {
                received.add(b);
            } else {
                Thread.sleep(2L);
            }
        }
        byte[] bytes = new byte[received.size()];
        int index = 0;
        for (Object obj : received) {
            bytes[index] = ((Number) obj).byteValue();
            index++;
        }
        return bytes;
    }

    /**
     * The write times out after 200 ms per call.
     */
    public final void write(byte[] data) throws IOException {
        UsbSerialPort usbSerialPort = this.port;
        if (usbSerialPort != null) {
            usbSerialPort.write(data, 200);
            return;
        }
        Errors.fail("Port closed");
    }

    @Override
    public void onNewData(byte[] data) {
        // Each byte is boxed and queued in arrival order.
        for (byte b : data) {
            this.receiveQueue.add(Byte.valueOf(b));
        }
    }

    @Override
    public void onRunError(Exception exception) {
    }
}
