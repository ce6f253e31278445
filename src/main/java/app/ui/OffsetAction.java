/*
 * Acts as a no-argument callback that moves the activity's brightness by 10 points and applies it
 * to the given TextView. It reads the current value from MainActivity.brightnessPercent and passes
 * the shifted value to MainActivity.applyBrightness, with no clamping here.
 */
package app.ui;

import android.widget.TextView;

import com.example.g4neolight.MainActivity;

public final class OffsetAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final MainActivity activity;
    public final TextView view;

    public OffsetAction(MainActivity mainActivity, TextView textView, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.view = textView;
    }

    @Override
    public final Object invoke() {
        // Only mode 0 raises the value, so 50 becomes 60. Any other mode lowers it, so 50 becomes
        // 40.
        switch (this.mode) {
            case 0:
                MainActivity.applyBrightness(this.activity, this.view, MainActivity.brightnessPercent(this.activity) + 10);
                break;
            default:
                MainActivity.applyBrightness(this.activity, this.view, MainActivity.brightnessPercent(this.activity) - 10);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
