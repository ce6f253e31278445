// Stand-in for the LED strip and its USB serial chip (a device, not rebuilt here). It decodes every
// frame that the app writes (the layout in handshake.HandshakeResult) and answers the way the strip
// does: the handshake answer with its token and serial, and one ACK byte per effect command.
package strip;

import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class LedStrip {
    private static final Map<String, LedStrip> ATTACHED = new ConcurrentHashMap<>();

    /** Attaches a new strip to the USB device of that name. */
    public static LedStrip attach(String deviceName, int serial) {
        LedStrip strip = new LedStrip(serial);
        ATTACHED.put(deviceName, strip);
        return strip;
    }

    public static LedStrip at(String deviceName) {
        return ATTACHED.get(deviceName);
    }

    public static void detachAll() {
        ATTACHED.clear();
    }

    // What the strip is set to do; a test or the start command may change these.
    public volatile boolean silent;
    public volatile boolean busy;
    public volatile boolean failOpen;
    public final Set<Byte> declinedModes = ConcurrentHashMap.newKeySet();

    public final int serial;
    public final int token = 1 + new SecureRandom().nextInt(0xFFFE);
    public volatile byte mode = (byte) 0xA2;
    public volatile int level;
    public volatile int speedMs;
    public volatile boolean open;
    public final List<String> received = new ArrayList<>();
    public final List<int[]> frames = new ArrayList<>();

    private final LinkedBlockingQueue<Byte> output = new LinkedBlockingQueue<>();
    private boolean headerPending;

    private LedStrip(int serial) {
        this.serial = serial;
    }

    public synchronized String lastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    public synchronized int[] lastFrame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** Takes one whole frame as the app writes it. */
    synchronized void receive(byte[] f) {
        byte check = 0;
        for (int i = 0; i < f.length - 1; i++) {
            check ^= f[i];
        }
        if (f.length < 2 || check != f[f.length - 1]) {
            received.add("bad frame");
            return;
        }
        int type = f[0] & 255;
        if (type == 0xA1 && f.length == 2) {
            received.add("handshake");
            if (!silent) {
                byte[] a = {(byte) 0xA1, (byte) (token >> 8), (byte) token, (byte) (serial >> 24), (byte) (serial >> 16), (byte) (serial >> 8), (byte) serial, 0};
                for (int i = 0; i < 7; i++) {
                    a[7] ^= a[i];
                }
                answer(a);
            }
        } else if (type >= 0xA2 && type <= 0xA6 && f.length == 10) {
            int sequence = ((f[5] & 255) << 8) | (f[6] & 255);
            char ack;
            if (headerPending) {
                ack = 'I';
                headerPending = false;
            } else if (busy) {
                ack = 'B';
            } else if (declinedModes.contains(f[0]) || sequence != token) {
                ack = 'D';
            } else {
                ack = 'A';
                mode = f[0];
                level = f[2] & 255;
                speedMs = ((f[3] & 255) << 8) | (f[4] & 255);
            }
            received.add(String.format("effect %s level %d speed %d -> %c", modeName(f[0]), f[2] & 255, ((f[3] & 255) << 8) | (f[4] & 255), ack));
            if (!silent) {
                answer(new byte[]{(byte) ack});
            }
        } else if (type == 0xB0 && f.length == 6) {
            headerPending = true;
            level = f[2] & 255;
        } else if (type == 0xB1 && f.length >= 6 && headerPending && (mode & 255) == 0xA3) {
            headerPending = false;
            int count = ((f[3] & 255) << 8) | (f[4] & 255);
            int[] colors = new int[count];
            for (int i = 0; i < count && 7 + i * 3 < f.length; i++) {
                colors[i] = ((f[5 + i * 3] & 255) << 16) | ((f[6 + i * 3] & 255) << 8) | (f[7 + i * 3] & 255);
            }
            frames.add(colors);
            received.add("frame of " + count + " LEDs at level " + level);
        } else {
            received.add("unexpected frame " + Integer.toHexString(type));
        }
    }

    public static String modeName(byte code) {
        switch (code & 255) {
            case 0xA2: return "IDLE";
            case 0xA3: return "STREAM";
            case 0xA4: return "FIRE";
            case 0xA5: return "NORTH";
            case 0xA6: return "RAINBOW";
            default: return "?";
        }
    }

    private void answer(byte[] bytes) {
        for (byte b : bytes) {
            output.add(b);
        }
    }

    /** The serial port of the strip's USB chip. */
    public UsbSerialPort port() {
        return new UsbSerialPort() {
            @Override
            public void open(UsbDeviceConnection connection) throws IOException {
                if (connection == null || failOpen) {
                    throw new IOException("open failed");
                }
                open = true;
            }

            // In this stub, setParameters ignores all four arguments and does nothing, whereas the
            // library's ports apply the baud rate, data bits, stop bits and parity to the serial
            // chip.
            @Override
            public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {
            }

            // In this stub, write ignores timeoutMs and hands the whole buffer to receive in one
            // call, so each write must carry exactly one complete frame; the library's ports send
            // the bytes over USB, bounded by the timeout.
            @Override
            public void write(byte[] src, int timeoutMs) throws IOException {
                if (!open) {
                    throw new IOException("port not open");
                }
                receive(src);
            }

            @Override
            public int read(byte[] dest, int timeoutMs) throws IOException {
                try {
                    Byte first = output.poll(timeoutMs, TimeUnit.MILLISECONDS);
                    if (first == null) {
                        return 0;
                    }
                    dest[0] = first;
                    int n = 1;
                    for (Byte b; n < dest.length && (b = output.poll()) != null; n++) {
                        dest[n] = b;
                    }
                    return n;
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }

            @Override
            public void close() {
                open = false;
            }
        };
    }
}
