// Stand-in for the USB serial library (com.hoho.android.usbserial), which is not served here:
// only the members the app calls. The port behind it is the strip stand-in, strip.LedStrip.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
