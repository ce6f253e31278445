/*
 * A FrameLayout whose height is always its width divided by aspectRatio, ignoring the height the
 * parent offers. At the default 16:9, a 1080 px width gives 1080/1.777… = 607.5, truncated to 607.
 */
package com.example.g4neolight.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AspectRatioFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var aspectRatio = 16f / 9f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((width / aspectRatio).toInt(), MeasureSpec.EXACTLY))
    }

    fun setAspectRatio(aspectRatio: Float) {
        // Only a changed ratio triggers requestLayout, so setting the same value again costs no
        // layout pass.
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio
            requestLayout()
        }
    }
}
