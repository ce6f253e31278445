/*
 * When the media projection stops, posts a ToastRunnable with id 4 to the UI thread, and that
 * runnable's default branch calls stopCapture on the activity.
 */
package app.ui;

import android.media.projection.MediaProjection;

import com.example.g4neolight.MainActivity;

public final class ProjectionCallback extends MediaProjection.Callback {
    public final MainActivity activity;

    public ProjectionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onStop() {
        this.activity.runOnUiThread(new ToastRunnable(this.activity, 4));
    }
}
