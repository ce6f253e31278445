/*
 * Handles the USB permission broadcast for a UsbSerialTransport. Any other action, or a null
 * intent, is ignored. Otherwise the grant flag, false when the extra is absent, goes to onResult;
 * then the receiver stored on the transport is unregistered and cleared so later broadcasts are
 * not handled.
 */
package com.example.g4neolight.led

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.protocol.UsbSerialTransport

class UsbSerialTransportPermissionReceiver(
    private val onResult: (Boolean) -> Unit,
    private val transport: UsbSerialTransport
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != UsbSerialTransport.PERMISSION_ACTION) return
        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
        onResult(granted)
        transport.permissionReceiver?.let {
            try {
                transport.context.unregisterReceiver(it)
            } catch (_: Exception) {
            }
        }
        transport.permissionReceiver = null
    }
}
