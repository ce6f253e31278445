// Stand-in for the USB serial library (com.hoho.android.usbserial), which is not served here.
// Its driver serves the devices that a strip stand-in (strip.LedStrip) is attached to.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

import strip.LedStrip;

public final class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** The driver for the device, or null when no strip is attached to it. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        // Matches only by device name against the attached strips and ignores vendor and product
        // IDs, which the library's prober checks.
        LedStrip strip = LedStrip.at(device.getDeviceName());
        if (strip == null) {
            return null;
        }
        UsbSerialPort port = strip.port();
        return new UsbSerialDriver() {
            @Override
            public UsbDevice getDevice() {
                return device;
            }

            @Override
            public List<UsbSerialPort> getPorts() {
                return Collections.singletonList(port);
            }
        };
    }
}
