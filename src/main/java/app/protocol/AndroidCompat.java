package app.protocol;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;

import com.example.g4neolight.led.UsbSerialTransportPermissionReceiver;

public abstract class AndroidCompat {
    public static void markImportantForAutofill(View view) {
        // 1 = View.IMPORTANT_FOR_AUTOFILL_YES
        view.setImportantForAutofill(1);
    }

    /**
     * The receiver is registered as not exported, so other apps cannot send it broadcasts.
     */
    public static void registerReceiver(Context context, UsbSerialTransportPermissionReceiver receiver, IntentFilter intentFilter) {
        // 4 = Context.RECEIVER_NOT_EXPORTED
        context.registerReceiver(receiver, intentFilter, 4);
    }
}
