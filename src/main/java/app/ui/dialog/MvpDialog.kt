/*
 * Base for dialogs with a view model and presenter: onCreate hands setup to initContent, and every
 * dismissal, including one from an unhandled touch release, notifies the presenter first.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import app.banner.base.BaseDialog
import app.banner.base.ScreenStack
import app.banner.base.UploadFragment
import com.navercorp.nng.android.sdk.R

abstract class MvpDialog<VM, P: DialogPresenter>(context: Context) :
    BaseDialog(context,
        UploadFragment().lifecycle,
        R.style.Theme_NNG_Android_Translucent) {

    // MVP
    var viewModel: VM? = null
    lateinit var presenter: P

    abstract fun initContent(savedInstanceState: Bundle?)
    override fun onPushed(record: ScreenStack.StackRecord, size: Int) {
    }
    override fun onPopped(record: ScreenStack.StackRecord, size: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContent(savedInstanceState)
    }

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        // presenter is lateinit, so it must be assigned before any dismiss, or this throws.
        presenter.onDismiss(this)
        super.dismiss()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Dialog calls onTouchEvent for touches no view handled, so such a release dismisses the
        // dialog.
        if (event.action == MotionEvent.ACTION_UP) {
            dismiss()
        }
        return false
    }

}
