package com.selriro.st.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image button whose placeholder picture (a plain light square, stretched to the view) carries
 * its word: the view's contentDescription, in dark 12sp letters; the view is as wide as the word.
 */
class WordImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val wordWidth = paint.measureText(contentDescription?.toString() ?: "") + paint.textSize / 2
        setMeasuredDimension(maxOf(measuredWidth, resolveSize(wordWidth.toInt(), widthMeasureSpec)), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription?.toString() ?: return
        canvas.drawText(word, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint)
    }
}
