/*
 * Holds the views of the simple message layout and forwards dismissal to a replaceable listener.
 * DialogBuilder sets the content, calls bindViews and fills the views; onCreate registers the
 * dialog as its own dismiss listener, and onDismiss passes each dismissal on to dismissListener.
 */
package app.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.navercorp.nng.android.sdk.R

/**
 * simple message dialog
 */
class MessageDialog(context: Context) : FullScreenDialog(context),
    DialogInterface.OnDismissListener {

    lateinit var titleView: TextView
    lateinit var contentView: TextView
    lateinit var buttonContainer: LinearLayout
    lateinit var negativeButton: TextView
    lateinit var neutralButton: TextView
    lateinit var positiveButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialog keeps one dismiss listener; onDismiss hands the dismissal on to dismissListener.
        setOnDismissListener(this)
    }

    /**
     * The caller's dismiss listener, set by DialogBuilder.
     */
    var dismissListener: DialogInterface.OnDismissListener? = null

    fun bindViews() {
        // Must run after setContentView, and each id must exist in that content.
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)
        buttonContainer = findViewById(R.id.buttonContainer)
        negativeButton = findViewById(R.id.buttonDefaultNegative)
        neutralButton = findViewById(R.id.buttonDefaultNeutral)
        positiveButton = findViewById(R.id.buttonDefaultPositive)
    }

    // check text
    fun isEmptyText(text: String?) = text.isNullOrEmpty()

    override fun onDismiss(dialog: DialogInterface?) {
        // Nothing happens when dismissListener is null.
        dismissListener?.onDismiss(dialog)
    }
}
