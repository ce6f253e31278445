/*
 * Lists a fixed set of four visual presets, each with a display label, a drawable resource id and
 * four colours. The colours are parsed once from hex strings when the enum initialises. BROADCAST
 * uses one colour in all four slots.
 */
package app.ui;

import android.graphics.Color;

import com.example.g4neolight.R;

public enum ThemePreset {
    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, and here that would
     * make the whole enum fail to initialise.
     */
    BROADCAST("Трансляция", R.drawable.frame_46, Color.parseColor("#676778"), Color.parseColor("#676778"), Color.parseColor("#676778"), Color.parseColor("#676778")),
    FIRE("Огонь", R.drawable.frame_42, Color.parseColor("#FF4E00"), Color.parseColor("#950B0D"), Color.parseColor("#792161"), Color.parseColor("#9626FF")),
    RAINBOW("Бегущая радуга", R.drawable.frame_41, Color.parseColor("#DE6209"), Color.parseColor("#00FFF2"), Color.parseColor("#FF0011"), Color.parseColor("#E5FF00")),
    AURORA("Северное сияние", R.drawable.frame_47, Color.parseColor("#0999DE"), Color.parseColor("#4538F5"), Color.parseColor("#216EE3"), Color.parseColor("#9626FF"));

    public final String label;
    public final int iconRes;
    public final int color1;
    public final int color2;
    public final int color3;
    public final int color4;

    ThemePreset(String label, int iconRes, int color1, int color2, int color3, int color4) {
        this.label = label;
        this.iconRes = iconRes;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
    }
}
