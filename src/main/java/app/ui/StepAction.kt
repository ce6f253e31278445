/*
 * Steps one of four integer settings down or up by a fixed amount when invoked, clamps the result
 * from below, and saves all settings through MainActivity.saveSettings. It is a () -> Unit so it
 * can be passed as a plain callback. The Int boxes are shared, so writing target.element changes
 * the value saveSettings reads. kind fixes both the step size and which of the four IntRef
 * argument slots target takes; the other three fill the remaining slots in order.
 */
package app.ui

import android.widget.TextView
import com.example.g4neolight.MainActivity
import kotlin.jvm.internal.Ref

class StepAction(
    val captureQuality: Ref.ObjectRef<Any?>,
    val target: Ref.IntRef,
    val firstOther: Ref.IntRef,
    val secondOther: Ref.IntRef,
    val thirdOther: Ref.IntRef,
    val colorSetting: ColorSetting,
    val colorOrder: Ref.ObjectRef<Any?>,
    val captureSpeed: Ref.ObjectRef<Any?>,
    val firstLabel: TextView,
    val secondLabel: TextView,
    val thirdLabel: TextView,
    val fourthLabel: TextView,
    val fifthLabel: TextView,
    val sixthLabel: TextView,
    val seventhLabel: TextView,
    val activity: MainActivity,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Kinds 0 to 3 move by 1 with a floor of 1, so the value never reaches zero: 1 stays
            // 1, and 5 becomes 4.
            0 -> {
                target.element = maxOf(1, target.element - 1)
                MainActivity.saveSettings(target, firstOther, secondOther, thirdOther, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            1 -> {
                // Increments have no upper bound here.
                target.element += 1
                MainActivity.saveSettings(target, firstOther, secondOther, thirdOther, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            2 -> {
                target.element = maxOf(1, target.element - 1)
                MainActivity.saveSettings(firstOther, target, secondOther, thirdOther, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            3 -> {
                target.element += 1
                MainActivity.saveSettings(firstOther, target, secondOther, thirdOther, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            // Kinds 4 and 5 move by 5 with a floor of 0. For example, 3 minus 5 gives -2, which is
            // clamped to 0, so any step down from below 5 lands on 0.
            4 -> {
                target.element = maxOf(0, target.element - 5)
                MainActivity.saveSettings(firstOther, secondOther, target, thirdOther, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            5 -> {
                target.element += 5
                MainActivity.saveSettings(firstOther, secondOther, target, thirdOther, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            // Kinds 6 and up move by 10 with a floor of 0. Through else, negative kinds do too,
            // with target in the fourth IntRef slot.
            6 -> {
                target.element = maxOf(0, target.element - 10)
                MainActivity.saveSettings(firstOther, secondOther, thirdOther, target, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
            else -> {
                target.element += 10
                MainActivity.saveSettings(firstOther, secondOther, thirdOther, target, captureQuality, colorSetting, colorOrder, captureSpeed, firstLabel, secondLabel, thirdLabel, fourthLabel, fifthLabel, sixthLabel, seventhLabel, activity)
            }
        }
    }
}
