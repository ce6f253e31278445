/*
 * Enumerations for the capture settings: display size, which screen sides have LEDs, the channel
 * order the strip expects, and the pause between frames. MainActivity saves them by name and reads
 * them with valueOf, so renaming a constant makes an old saved value throw on load.
 */
package app.ui

/** Size of the virtual display that the screen is captured into. */
enum class CaptureQuality(val width: Int, val height: Int) {
    /**
     * All three sizes are 16:9, with each one double the one before.
     */
    LOW(160, 90),
    MEDIUM(320, 180),
    HIGH(640, 360),
}

/**
 * Which sides of the screen carry LEDs; CaptureSettings.sideSpanPx depends on this order. The LEDs
 * run up the left side, along the top, down the right side and back along the bottom.
 */
enum class ColorSetting {
    LEFT_RIGHT,
    LEFT_TOP_RIGHT,
    ALL_SIDES,
}

/** The order in which the strip expects each LED's colour channels. */
enum class ColorOrder {
    RGB,
    RBG,
    GRB,
    GBR,
    BRG,
    BGR,
}

/** How fast the strip follows the screen: the pause between two captured frames. */
enum class CaptureSpeed(val frameDelayMs: Long) {
    /**
     * 33 ms between frames is about 30 frames per second.
     */
    FAST(33),
    NORMAL(50),
    SLOW(100),
}
