package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.navercorp.nng.android.sdk.R

/**
 * Covers a screen whose request failed: the error message and a retry button. The owner shows and
 * hides the layout itself.
 */
class CommonApiErrorLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val messageView = TextView(context)
    private val retryButton = Button(context)

    init {
        setBackgroundColor(context.resources.getColor(R.color.nng_background, null))
        // Taps on the layout do not reach the views behind it.
        isClickable = true

        messageView.gravity = Gravity.CENTER
        messageView.setTextColor(context.resources.getColor(R.color.nng_text, null))
        retryButton.text = "다시 시도"

        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(messageView)
            addView(retryButton)
        }
        addView(box, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * Shows the message; the retry button runs retry.
     */
    fun showError(message: String, retry: View.OnClickListener) {
        messageView.text = message
        retryButton.setOnClickListener(retry)
    }
}
