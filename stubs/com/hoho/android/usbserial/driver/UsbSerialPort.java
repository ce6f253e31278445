// Stand-in for the USB serial library (com.hoho.android.usbserial), which is not served here:
// only the members the app and SerialInputOutputManager call.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    int STOPBITS_1 = 1;
    int PARITY_NONE = 0;

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void write(byte[] src, int timeoutMs) throws IOException;

    /** Reads what has arrived, waiting up to timeoutMs; 0 when nothing came. */
    int read(byte[] dest, int timeoutMs) throws IOException;

    void close() throws IOException;
}
