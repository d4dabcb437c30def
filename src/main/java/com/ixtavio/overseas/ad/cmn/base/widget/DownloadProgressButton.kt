package com.ixtavio.overseas.ad.cmn.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import com.ixtavio.overseas.ad.cmn.base.R

/**
 * The call-to-action button of an ad. As a download button (not normal) in state 1 (downloading)
 * or 2 (paused) it fills from the left in proportion to the progress (0 to 100); state 0 and the
 * normal button show the text alone.
 */
class DownloadProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = PROGRESS_COLOR }
    private var isNormal = true
    private var state = 0
    private var progress = 0

    fun setIsNormal(isNormal: Boolean) {
        this.isNormal = isNormal
        invalidate()
    }

    fun setState(state: Int) {
        this.state = state
        invalidate()
    }

    fun setProgress(progress: Int) {
        // Kept to 0..100: 150 becomes 100, and -5 becomes 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    fun setCurrentText(text: CharSequence?) {
        setText(text ?: "")
    }

    /**
     * Shows the text of a paused download.
     */
    fun setCurrentResume() {
        setText(R.string.ad_download_resume)
    }

    override fun onDraw(canvas: Canvas) {
        // Progress 0 draws no fill, even while downloading.
        if (!isNormal && state != 0 && progress > 0) {
            // A width of 300 px at progress 40 fills 120 px. The fill is drawn before
            // super.onDraw, so the text stays on top.
            canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), progressPaint)
        }
        super.onDraw(canvas)
    }

    private companion object {
        /**
         * Translucent black (alpha 0x66), so the background shows through the filled part.
         */
        val PROGRESS_COLOR = Color.argb(0x66, 0x00, 0x00, 0x00)
    }
}
