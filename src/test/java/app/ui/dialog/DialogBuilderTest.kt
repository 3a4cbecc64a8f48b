/*
 * Checks that a dismiss listener set on DialogBuilder is called exactly once when the built dialog
 * is dismissed.
 */
package app.ui.dialog

import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import testsupport.LoungeTest

class DialogBuilderTest : LoungeTest() {

    @Test
    fun theBuildersDismissListenerHearsTheDismiss() {
        var dismissed = 0
        val dialog = DialogBuilder(activity).apply {
            message = "확인"
            dismissListener = DialogInterface.OnDismissListener { dismissed++ }
        }.create()
        dialog.show()
        dialog.dismiss()
        // Idling lets a posted dismiss callback run before the count is read.
        idle()
        assertEquals(1, dismissed)
    }
}
