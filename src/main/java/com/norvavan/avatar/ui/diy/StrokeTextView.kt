/*
 * A text label that paints an outline behind its own text. onDraw strokes the text with a separate
 * paint and then lets TextView draw the normal fill over it. Stroke width and color come from the
 * StrokeTextView styleable attributes when inflated from XML. A private TextView receives copies
 * of the label's text, layout params, measure specs and layout bounds.
 */
package com.norvavan.avatar.ui.diy

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import com.norvavan.avatar.R

class StrokeTextView : TextView {
  /**
   * The mirror is never attached to a parent, so it only holds what this class copies into it.
   */
  private var outlineTextView: TextView? = null
  private var strokePaint: TextPaint? = null

  constructor(context: Context) : super(context) {
    // No attributes are read here, so stroke width stays 0 and the color is the new TextPaint's
    // default.
    outlineTextView = TextView(context)
    strokePaint = TextPaint()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    outlineTextView = TextView(context, attrs)
    initAttrs(attrs)
  }

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
    outlineTextView = TextView(context, attrs, defStyle)
    initAttrs(attrs)
  }

  private fun initAttrs(attrs: AttributeSet) {
    val typedArray = context.obtainStyledAttributes(
      attrs,
      R.styleable.StrokeTextView
    )
    strokePaint = TextPaint()
    // index 1: stroke width, index 0: stroke color
    val strokeWidth = typedArray.getDimensionPixelSize(R.styleable.StrokeTextView_strokeTextWidth, 10)
    strokePaint!!.strokeWidth = strokeWidth.toFloat()
    val strokeColor = typedArray.getColor(R.styleable.StrokeTextView_strokeTextColor, Color.BLACK)
    strokePaint!!.color = strokeColor
    typedArray.recycle()
  }

  override fun setLayoutParams(params: ViewGroup.LayoutParams) {
    super.setLayoutParams(params)
    super.setLayoutParams(params)
    outlineTextView!!.layoutParams = params
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // keep synchronized
    val outlineText = outlineTextView!!.text
    // The text is copied only on a change, so repeated measure passes do not keep scheduling
    // redraws.
    if (outlineText == null || outlineText != text) {
      outlineTextView!!.text = text
      postInvalidate()
    }
    outlineTextView!!.measure(widthMeasureSpec, heightMeasureSpec)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    outlineTextView!!.layout(left, top, right, bottom)
  }

  override fun onDraw(canvas: Canvas) {
    if (strokePaint == null) {
      strokePaint = TextPaint()
    }
    val p = paint
    // These three values are refreshed each frame from the label's paint. The stroke style is set
    // here because initAttrs leaves the paint in its default style.
    strokePaint!!.textSize = p.textSize
    strokePaint!!.flags = p.flags
    strokePaint!!.alpha = p.alpha
    strokePaint!!.style = Paint.Style.STROKE
    val text = text.toString()
    // The outline is centered across the full view width. For example, a 200 px view with 80 px of
    // text draws at x = 60 on the label's baseline.
    canvas.drawText(
      text,
      (width - strokePaint!!.measureText(text)) / 2,
      baseline.toFloat(),
      strokePaint!!
    )
    // The fill is drawn last so it sits on top of the stroke. Only the outer part of the outline
    // shows.
    super.onDraw(canvas)
  }
}
