/*
 * Handles taps that step one enum setting (ColorOrder, CaptureSpeed or CaptureQuality) to its
 * previous or next entry, then saves everything through MainActivity.saveSettings. All settings
 * live in shared Ref boxes, so the new value written into target is what saveSettings reads, and
 * any other holder of the same box sees it too. kind fixes both the enum and the direction: even
 * kinds step back, odd kinds and any unmatched kind step forward.
 */
package app.ui

import android.view.View
import android.widget.TextView
import com.example.g4neolight.MainActivity
import kotlin.jvm.internal.Ref

/**
 * target must hold an instance of the enum that kind selects; a null or differently typed element
 * makes the cast in onClick throw ClassCastException. The other two ObjectRef boxes carry the
 * remaining two enum choices and are passed on unchanged.
 */
class ControlClickListener(
    val target: Ref.ObjectRef<Any?>,
    val firstValue: Ref.IntRef,
    val secondValue: Ref.IntRef,
    val thirdValue: Ref.IntRef,
    val fourthValue: Ref.IntRef,
    val colorSetting: ColorSetting,
    val firstOtherChoice: Ref.ObjectRef<Any?>,
    val secondOtherChoice: Ref.ObjectRef<Any?>,
    val firstLabel: TextView,
    val secondLabel: TextView,
    val thirdLabel: TextView,
    val fourthLabel: TextView,
    val fifthLabel: TextView,
    val sixthLabel: TextView,
    val seventhLabel: TextView,
    val activity: MainActivity,
    val kind: Int
) : View.OnClickListener {
    /**
     * Each kind pair cycles one enum through all its entries, back or forward, then saves. Kinds
     * 0/1 cycle ColorOrder, 2/3 cycle CaptureSpeed, and 4 and above cycle CaptureQuality.
     */
    override fun onClick(view: View) {
        // The new value is written into target before saveSettings runs, so the save and the label
        // refresh see the stepped value rather than the old one.
        when (kind) {
            0 -> {
                val current = target.element as ColorOrder
                val entries = ColorOrder.entries
                // Size is added before subtracting because Kotlin's % keeps the sign of the
                // dividend. With 6 entries, ordinal 0 gives (6+0-1)%6=5, wrapping to the last
                // entry instead of an index of -1.
                target.element = entries[(entries.size + current.ordinal - 1) % entries.size]
                // Each choice has a fixed argument position in saveSettings: quality is the
                // fifth argument, colour order the seventh and speed the eighth. target takes its
                // own slot and the other two choices fill the rest.
                MainActivity.saveSettings(firstValue, secondValue, thirdValue, fourthValue, firstOtherChoice, colorSetting, target, secondOtherChoice, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            // Forward steps need no added size: ordinal plus one is never negative, so % only has
            // to wrap the top end.
            1 -> {
                val current = target.element as ColorOrder
                val entries = ColorOrder.entries
                // With 6 entries, ordinal 5 wraps to 0.
                target.element = entries[(current.ordinal + 1) % entries.size]
                MainActivity.saveSettings(firstValue, secondValue, thirdValue, fourthValue, firstOtherChoice, colorSetting, target, secondOtherChoice, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            // Same back-step as kind 0 but for CaptureSpeed; with n entries, ordinal 0 gives
            // (n+0-1)%n = n-1. target goes into the eighth argument and secondOtherChoice moves to
            // the seventh.
            2 -> {
                val current = target.element as CaptureSpeed
                val entries = CaptureSpeed.entries
                target.element = entries[(entries.size + current.ordinal - 1) % entries.size]
                MainActivity.saveSettings(firstValue, secondValue, thirdValue, fourthValue, firstOtherChoice, colorSetting, secondOtherChoice, target, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            3 -> {
                val current = target.element as CaptureSpeed
                val entries = CaptureSpeed.entries
                target.element = entries[(current.ordinal + 1) % entries.size]
                MainActivity.saveSettings(firstValue, secondValue, thirdValue, fourthValue, firstOtherChoice, colorSetting, secondOtherChoice, target, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            // Here firstOtherChoice fills the colour-order slot and secondOtherChoice the speed
            // slot, so which enum each other box must hold depends on kind.
            4 -> {
                val current = target.element as CaptureQuality
                val entries = CaptureQuality.entries
                target.element = entries[(entries.size + current.ordinal - 1) % entries.size]
                MainActivity.saveSettings(firstValue, secondValue, thirdValue, fourthValue, target, colorSetting, firstOtherChoice, secondOtherChoice, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            else -> {
                val current = target.element as CaptureQuality
                val entries = CaptureQuality.entries
                target.element = entries[(current.ordinal + 1) % entries.size]
                MainActivity.saveSettings(firstValue, secondValue, thirdValue, fourthValue, target, colorSetting, firstOtherChoice, secondOtherChoice, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
        }
    }

    /**
     * Accepts firstOtherChoice before colorSetting and hands the same values to the primary
     * constructor in its order; the listener behaves identically either way.
     */
    constructor(
        target: Ref.ObjectRef<Any?>,
        firstValue: Ref.IntRef,
        secondValue: Ref.IntRef,
        thirdValue: Ref.IntRef,
        fourthValue: Ref.IntRef,
        firstOtherChoice: Ref.ObjectRef<Any?>,
        colorSetting: ColorSetting,
        secondOtherChoice: Ref.ObjectRef<Any?>,
        firstLabel: TextView,
        secondLabel: TextView,
        thirdLabel: TextView,
        fourthLabel: TextView,
        fifthLabel: TextView,
        sixthLabel: TextView,
        seventhLabel: TextView,
        activity: MainActivity,
        kind: Int
    ) : this(target, firstValue, secondValue, thirdValue, fourthValue, colorSetting, firstOtherChoice, secondOtherChoice, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity, kind)
}
