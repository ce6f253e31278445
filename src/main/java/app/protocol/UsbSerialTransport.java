/*
 * Connects to a USB serial device. findDevice picks the first attached device that a serial driver
 * recognises, requestPermission asks the user for access, and open sets the first port to 115200
 * 8N1 and starts a SerialInputOutputManager. That manager's thread passes incoming bytes to
 * onNewData, which queues them, and readBytes drains the queue on the caller's thread until it has
 * enough bytes or time runs out. write goes straight to the port, while close tears everything
 * down and empties the queue.
 */
package app.protocol;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.example.g4neolight.led.UsbSerialTransportPermissionReceiver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import util.Errors;

public final class UsbSerialTransport implements SerialInputOutputManager.Listener {
    public final Context context;
    public SerialInputOutputManager ioManager;

    /**
     * The reader thread fills this queue, and readBytes and LedController drain it; the concurrent
     * queue lets both threads share it without locks.
     */
    public final ConcurrentLinkedQueue<Byte> receiveQueue;

    public UsbSerialTransportPermissionReceiver permissionReceiver;

    public UsbSerialPort port;

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public UsbSerialTransport(Context context) {
        this.context = context;
        this.receiveQueue = new ConcurrentLinkedQueue<>();
    }

    public static final String PERMISSION_ACTION = "com.example.g4neolight.USB_PERMISSION";

    /**
     * The first attached USB device that a serial driver serves, or null.
     */
    public final UsbDevice findDevice() {
        UsbManager usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (UsbSerialProber.getDefaultProber().probeDevice(device) != null) {
                return device;
            }
        }
        return null;
    }

    /**
     * Asks the user for access to the device; the receiver hands the answer to onResult once.
     */
    public final void requestPermission(UsbDevice device, Function1<? super Boolean, Unit> onResult) {
        // The receiver is stored so that close can unregister it later.
        UsbSerialTransportPermissionReceiver receiver = new UsbSerialTransportPermissionReceiver(onResult, this);
        this.permissionReceiver = receiver;
        AndroidCompat.registerReceiver(this.context, receiver, new IntentFilter(PERMISSION_ACTION));
        // setPackage limits the broadcast to this app's own package.
        Intent intent = new Intent(PERMISSION_ACTION).setPackage(this.context.getPackageName());
        // Mutable, so that the system can add whether access was granted.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_MUTABLE);
        ((UsbManager) this.context.getSystemService(Context.USB_SERVICE)).requestPermission(device, pendingIntent);
    }

    /**
     * Opens the first port of the device's driver at 115200 8N1 and starts reading. False when
     * there is no device, no connection or the port won't open.
     */
    public final boolean open() {
        UsbDevice device = findDevice();
        if (device == null) {
            return false;
        }
        UsbDeviceConnection connection = ((UsbManager) this.context.getSystemService(Context.USB_SERVICE)).openDevice(device);
        if (connection == null) {
            return false;
        }
        UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(device);
        UsbSerialPort usbSerialPort = driver.getPorts().get(0);
        try {
            usbSerialPort.open(connection);
            usbSerialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
        } catch (IOException e) {
            // Closing here releases a port left half-open by a failed open or setParameters call.
            try {
                usbSerialPort.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        // The port is stored before the manager starts, so write and readBytes see an open port by
        // the time data can arrive.
        this.port = usbSerialPort;
        this.ioManager = new SerialInputOutputManager(usbSerialPort, this);
        this.ioManager.start();
        return true;
    }

    /**
     * Each teardown step has its own try, so a failure in one step, such as unregistering a
     * receiver that is not registered, does not skip the rest.
     */
    public final void close() {
        UsbSerialTransportPermissionReceiver receiver = this.permissionReceiver;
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
        // Drops bytes left over from this session so that the next open starts with an empty
        // queue.
        this.receiveQueue.clear();
    }

    /**
     * Collects up to capacity bytes, polling the queue and sleeping 2 ms whenever it is empty,
     * until the count is reached or timeoutMs passes. It may return fewer bytes: with timeout 20,
     * capacity 1 and no data, it returns an empty array after about 20 ms.
     */
    public final byte[] readBytes(int timeoutMs, int capacity) throws InterruptedException {
        if (this.port == null) {
            Errors.fail("Port closed");
            return null;
        }
        long deadline = System.currentTimeMillis() + ((long) timeoutMs);
        ArrayList<Byte> received = new ArrayList<>(capacity);
        while (received.size() < capacity && System.currentTimeMillis() < deadline) {
            Byte b = this.receiveQueue.poll();
            if (b != null) {
                received.add(b);
            } else {
                Thread.sleep(2L);
            }
        }
        byte[] bytes = new byte[received.size()];
        int index = 0;
        for (Byte b : received) {
            bytes[index] = b;
            index++;
        }
        return bytes;
    }

    public final void write(byte[] data) throws IOException {
        UsbSerialPort usbSerialPort = this.port;
        if (usbSerialPort != null) {
            // Blocks for at most 200 ms while the write finishes.
            usbSerialPort.write(data, 200);
            return;
        }
        Errors.fail("Port closed");
    }

    /**
     * Runs on the manager's thread and queues the bytes in the order they arrive.
     */
    @Override
    public void onNewData(byte[] data) {
        for (byte b : data) {
            this.receiveQueue.add(Byte.valueOf(b));
        }
    }

    @Override
    public void onRunError(Exception exception) {
    }
}
