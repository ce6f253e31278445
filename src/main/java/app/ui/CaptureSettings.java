/*
 * Holds one immutable set of capture options: TV width and height in centimetres, two edge offsets
 * in pixels, and four enum choices. The constructor rejects a null enum argument before it stores
 * any field. sideSpanPx turns the TV size into pixels through cmToPx and adds up sides according
 * to the sideMode ordinal. equals, hashCode and toString all cover the same eight fields, so two
 * instances built from the same arguments compare equal and hash alike.
 */
package app.ui;

import kotlin.math.MathKt;

public final class CaptureSettings {
    public final int tvWidthCm;
    public final int tvHeightCm;
    public final int edgeOffsetPx;
    public final int edgeOffsetTopPx;
    public final CaptureQuality captureQuality;
    public final ColorSetting sideMode;
    public final ColorOrder colorOrder;
    public final CaptureSpeed captureSpeed;

    public CaptureSettings(int tvWidthCm, int tvHeightCm, int edgeOffsetPx, int edgeOffsetTopPx, CaptureQuality captureQuality, ColorSetting colorSetting, ColorOrder colorOrder, CaptureSpeed captureSpeed) {
        // Calling getClass() on a null argument throws NullPointerException, so each of the four
        // enum fields is always non-null.
        captureQuality.getClass();
        colorSetting.getClass();
        colorOrder.getClass();
        captureSpeed.getClass();
        this.tvWidthCm = tvWidthCm;
        this.tvHeightCm = tvHeightCm;
        this.edgeOffsetPx = edgeOffsetPx;
        this.edgeOffsetTopPx = edgeOffsetTopPx;
        this.captureQuality = captureQuality;
        this.sideMode = colorSetting;
        this.colorOrder = colorOrder;
        this.captureSpeed = captureSpeed;
    }

    /**
     * Scales by 0.6 per centimetre, so 120 cm passes 72.0 to roundToInt. The result is never below 1.
     */
    public static int cmToPx(int cm) {
        return Math.max(1, MathKt.roundToInt(cm / 100.0d * 60.0d));
    }

    /**
     * Picks which TV edges to add up from the sideMode ordinal: ordinal 0 gives two heights, 1
     * adds one width, and 2 adds two widths. For 120 by 70 cm, the heights give 42 * 2 = 84,
     * ordinal 1 gives 72 + 84 = 156, and ordinal 2 gives 228.
     */
    public final int sideSpanPx() {
        int heightsPx = cmToPx(this.tvHeightCm) * 2;
        int ordinal = this.sideMode.ordinal();
        if (ordinal == 0) {
            return heightsPx;
        }
        if (ordinal == 1) {
            return cmToPx(this.tvWidthCm) + heightsPx;
        }
        if (ordinal == 2) {
            return cmToPx(this.tvWidthCm) + (cmToPx(this.tvWidthCm) + heightsPx);
        }
        // Any other ordinal has no mapping.
        throw new kotlin.NoWhenBranchMatchedException();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CaptureSettings)) {
            return false;
        }
        CaptureSettings captureSettings = (CaptureSettings) obj;
        // The enum fields are compared with ==, which for enum constants is the same as equals.
        return this.tvWidthCm == captureSettings.tvWidthCm && this.tvHeightCm == captureSettings.tvHeightCm && this.edgeOffsetPx == captureSettings.edgeOffsetPx && this.edgeOffsetTopPx == captureSettings.edgeOffsetTopPx && this.captureQuality == captureSettings.captureQuality && this.sideMode == captureSettings.sideMode && this.colorOrder == captureSettings.colorOrder && this.captureSpeed == captureSettings.captureSpeed;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 at each step, and uses the same
        // fields as equals, which keeps equal instances hashing alike.
        return this.captureSpeed.hashCode() + ((this.colorOrder.hashCode() + ((this.sideMode.hashCode() + ((this.captureQuality.hashCode() + (((((((this.tvWidthCm * 31) + this.tvHeightCm) * 31) + this.edgeOffsetPx) * 31) + this.edgeOffsetTopPx) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("CaptureSettings(tvWidthCm=");
        sb.append(this.tvWidthCm);
        sb.append(", tvHeightCm=");
        sb.append(this.tvHeightCm);
        sb.append(", edgeOffsetPx=");
        sb.append(this.edgeOffsetPx);
        sb.append(", edgeOffsetTopPx=");
        sb.append(this.edgeOffsetTopPx);
        sb.append(", captureQuality=");
        sb.append(this.captureQuality);
        sb.append(", sideMode=");
        sb.append(this.sideMode);
        sb.append(", colorOrder=");
        sb.append(this.colorOrder);
        sb.append(", captureSpeed=");
        sb.append(this.captureSpeed);
        sb.append(")");
        return sb.toString();
    }
}
