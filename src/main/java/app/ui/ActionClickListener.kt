/*
 * Routes a click to one of nine fixed actions chosen by the integer code given at construction,
 * casting the target to the type that action needs. Codes 0 to 7 expect a MainActivity and any
 * other code expects a PopupWindow; a target of the wrong type throws ClassCastException on the
 * first click. The settings popup (code 6) builds its own listeners: repeat-capable step buttons,
 * single-click selector buttons, and instances of this class for its link buttons and its close
 * button. All of those share one set of mutable holders seeded from the activity's settings, so a
 * change made through one button is seen by every other listener in the same popup.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.projection.MediaProjectionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import com.example.g4neolight.MainActivity
import com.example.g4neolight.R
import kotlin.jvm.internal.Ref

/**
 * Handles simple direct actions (open URL, switch mode, show popup, toggle capture, dismiss popup).
 */
internal class ActionClickListener(
    private val target: Any,
    private val action: Int,
) : View.OnClickListener {

    /**
     * The action is fixed per instance, so each button gets its own instance rather than
     * inspecting the clicked view.
     */
    override fun onClick(v: View) {
        when (action) {
            // Codes 0 and 1 pass a fixed address to the activity's openUrl; the settings popup
            // reuses them for its two link buttons.
            0 -> (target as MainActivity).openUrl("https://shop.example/catalog/komplekty/ambient-light/?oid=1193")
            1 -> (target as MainActivity).openUrl("https://links.example/support")
            // Codes 2 to 5 each select one ThemePreset through setMode, one code per preset.
            2 -> (target as MainActivity).setMode(ThemePreset.BROADCAST)
            3 -> (target as MainActivity).setMode(ThemePreset.FIRE)
            4 -> (target as MainActivity).setMode(ThemePreset.RAINBOW)
            5 -> (target as MainActivity).setMode(ThemePreset.AURORA)
            6 -> {
                val host = target as MainActivity
                // Inflating with a null parent means the layout's root layout attributes are not
                // applied; the PopupWindow size set on the next line decides the size instead.
                val view = LayoutInflater.from(host).inflate(R.layout.popup_settings, null)
                // The popup fills the screen in both directions, and the true flag makes it
                // focusable so it takes key input while shown.
                val popup = PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true)
                // Settings are read once when the popup opens, so every holder below starts from
                // the same snapshot.
                val settings = host.readSettings()
                val btnClose = view.findViewById<ImageButton>(R.id.btnClose)
                val tvWidth = view.findViewById<TextView>(R.id.tvWidthValue)
                val tvHeight = view.findViewById<TextView>(R.id.tvHeightValue)
                val tvOffset = view.findViewById<TextView>(R.id.tvOffsetValue)
                val tvOffsetTop = view.findViewById<TextView>(R.id.tvOffsetTopValue)
                val tvQuality = view.findViewById<TextView>(R.id.tvQualityValue)
                val tvOrder = view.findViewById<TextView>(R.id.tvOrderValue)
                val tvResponse = view.findViewById<TextView>(R.id.tvResponseValue)
                // Each setting sits in a mutable holder so that all the listeners built below read
                // and write one shared current value instead of their own copy.
                val width = Ref.IntRef()
                width.element = settings.tvWidthCm
                val height = Ref.IntRef()
                height.element = settings.tvHeightCm
                val offset = Ref.IntRef()
                offset.element = settings.edgeOffsetPx
                val offsetTop = Ref.IntRef()
                offsetTop.element = settings.edgeOffsetTopPx
                val quality = Ref.ObjectRef<Any?>()
                quality.element = settings.captureQuality
                val order = Ref.ObjectRef<Any?>()
                order.element = settings.colorOrder
                val response = Ref.ObjectRef<Any?>()
                response.element = settings.captureSpeed
                // The side mode is captured as a plain value, so no button in this popup changes
                // it.
                val side = settings.sideMode
                // Width, height and both offsets use bindRepeatButton, with codes 0 to 7 as minus
                // and plus pairs. In each call the holder for the row's own setting comes first
                // and the remaining holders follow.
                view.findViewById<View>(R.id.btnWidthMinus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, width, height, offset, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 0)) }
                view.findViewById<View>(R.id.btnWidthPlus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, width, height, offset, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 1)) }
                view.findViewById<View>(R.id.btnHeightMinus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, height, width, offset, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 2)) }
                view.findViewById<View>(R.id.btnHeightPlus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, height, width, offset, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 3)) }
                view.findViewById<View>(R.id.btnOffsetMinus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, offset, width, height, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 4)) }
                view.findViewById<View>(R.id.btnOffsetPlus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, offset, width, height, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 5)) }
                view.findViewById<View>(R.id.btnOffsetTopMinus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, offsetTop, width, height, offset, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 6)) }
                view.findViewById<View>(R.id.btnOffsetTopPlus).also { MainActivity.bindRepeatButton(host, it, StepAction(quality, offsetTop, width, height, offset, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 7)) }
                // Quality, order and response get plain click listeners instead of repeat binding.
                // Their codes are 4 and 5 for quality, 0 and 1 for order, and 2 and 3 for
                // response, and each row's own holder is again passed first.
                view.findViewById<ImageButton>(R.id.btnQualityMinus).setOnClickListener(ControlClickListener(quality, width, height, offset, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 4))
                view.findViewById<ImageButton>(R.id.btnQualityPlus).setOnClickListener(ControlClickListener(quality, width, height, offset, offsetTop, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 5))
                view.findViewById<ImageButton>(R.id.btnOrderMinus).setOnClickListener(ControlClickListener(order, width, height, offset, offsetTop, quality, side, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 0))
                view.findViewById<ImageButton>(R.id.btnOrderPlus).setOnClickListener(ControlClickListener(order, width, height, offset, offsetTop, quality, side, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 1))
                view.findViewById<ImageButton>(R.id.btnResponseMinus).setOnClickListener(ControlClickListener(response, width, height, offset, offsetTop, quality, side, order, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 2))
                view.findViewById<ImageButton>(R.id.btnResponsePlus).setOnClickListener(ControlClickListener(response, width, height, offset, offsetTop, quality, side, order, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host, 3))
                view.findViewById<View>(R.id.btnBuyKit).setOnClickListener(ActionClickListener(host, 0))
                view.findViewById<View>(R.id.btnHelp).setOnClickListener(ActionClickListener(host, 1))
                // Called once with every holder and every value view before the popup is shown.
                MainActivity.saveSettings(width, height, offset, offsetTop, quality, side, order, response, tvWidth, tvHeight, tvOffset, tvOffsetTop, tvQuality, tvOrder, tvResponse, host)
                // Code 8 falls through to the final branch, which dismisses this popup.
                btnClose.setOnClickListener(ActionClickListener(popup, 8))
                // The background is a fully transparent color (alpha 0), so only the inflated
                // layout is visible.
                popup.setBackgroundDrawable(ColorDrawable(0x00000000))
                // Anchored to the window's root view at its center with zero offsets.
                popup.showAtLocation(host.window.decorView.rootView, Gravity.CENTER, 0, 0)
            }
            7 -> {
                // Works as a toggle: a running capture is stopped, otherwise a new one is
                // requested.
                if ((target as MainActivity).capturing) target.stopCapture() else {
                    // Consent is requested by launching the intent from createScreenCaptureIntent
                    // through the activity's permissionLauncher. This branch only starts that
                    // request; it does not start capture itself.
                    val projectionManager = target.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                    target.permissionLauncher.launch(projectionManager.createScreenCaptureIntent())
                }
            }
            else -> (target as PopupWindow).dismiss()
        }
    }
}
