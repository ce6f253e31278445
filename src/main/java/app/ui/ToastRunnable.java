/*
 * Maps an integer id to one action on the activity: either a fixed error toast or stopping
 * capture. Toast display needs a thread with a Looper, and ProjectionCallback posts this runnable
 * through runOnUiThread.
 */
package app.ui;

import android.widget.Toast;

import com.example.g4neolight.MainActivity;

public final class ToastRunnable implements Runnable {
    public final int messageId;
    public final MainActivity activity;

    public ToastRunnable(MainActivity mainActivity, int messageId) {
        this.messageId = messageId;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Ids 0–3 show error toasts. Any other id, such as 4 from ProjectionCallback, stops capture
        // instead.
        switch (this.messageId) {
            case 0:
                Toast.makeText(this.activity, "Не удалось открыть USB-порт", Toast.LENGTH_LONG).show();
                return;
            case 1:
                Toast.makeText(this.activity, "Лента не отвечает на handshake", Toast.LENGTH_LONG).show();
                return;
            case 2:
                Toast.makeText(this.activity, "Доступ к USB не разрешён", Toast.LENGTH_LONG).show();
                return;
            case 3:
                // Unlike ids 0 to 2, which use LENGTH_LONG, id 3 uses LENGTH_SHORT.
                Toast.makeText(this.activity, "Лента отвергла команду режима", Toast.LENGTH_SHORT).show();
                return;
            default:
                this.activity.stopCapture();
                return;
        }
    }
}
