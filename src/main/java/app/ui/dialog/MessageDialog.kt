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

    /**
     * These views exist only after bindViews(); reading them before throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleView: TextView
    lateinit var contentView: TextView
    lateinit var buttonContainer: LinearLayout
    lateinit var negativeButton: TextView
    lateinit var neutralButton: TextView
    lateinit var positiveButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dialog keeps one dismiss listener, so this replaces any set before onCreate.
        setOnDismissListener(this)
    }

    /**
     * Call after setContentView with a layout that holds all six ids.
     */
    fun bindViews() {
        titleView = findViewById(R.id.titleView)
        contentView = findViewById(R.id.contentView)
        buttonContainer = findViewById(R.id.buttonContainer)
        negativeButton = findViewById(R.id.buttonDefaultNegative)
        neutralButton = findViewById(R.id.buttonDefaultNeutral)
        positiveButton = findViewById(R.id.buttonDefaultPositive)
    }

    // check text
    fun isEmptyText(text: String?) = text.isNullOrEmpty()

    /**
     * Dismissal does nothing here.
     */
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
