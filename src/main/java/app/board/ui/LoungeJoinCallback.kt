/*
 * Ignores the login result and always passes the stored lounge to callback.
 */
package app.board.ui

import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

internal class LoungeJoinCallback(
    private val callback: (SimpleLounge) -> Unit,
    private val lounge: SimpleLounge
): (Boolean) -> Unit {
    override fun invoke(loggedIn: Boolean) {
        callback(lounge)
    }
}
