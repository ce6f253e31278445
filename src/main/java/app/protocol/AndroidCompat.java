/*
 * Wraps two platform calls: one marks a view as important for autofill, and the other registers
 * the USB permission receiver as not exported, so other apps cannot send it broadcasts.
 */
package app.protocol;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;

import com.example.g4neolight.led.UsbSerialTransportPermissionReceiver;

public abstract class AndroidCompat {
    public static void markImportantForAutofill(View view) {
        view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    public static void registerReceiver(Context context, UsbSerialTransportPermissionReceiver receiver, IntentFilter intentFilter) {
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}
