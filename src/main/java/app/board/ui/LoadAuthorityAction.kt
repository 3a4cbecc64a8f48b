/*
 * Starts the access check for a board: it requests the board's authority for the NNG lounge's id
 * and hands the result to BoardAuthorityCallback. That chain passes through the login and join
 * checks and ends by calling onSuccess. Errors go to PostNotFoundCallback.
 */
package app.board.ui

import android.app.Activity
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.api.ApiCall
import app.api.repository.BoardRepository
import app.api.request.type.RequestMode
import app.login.NngSession
import app.login.ServiceType
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthority
import kotlin.jvm.internal.Ref

class LoadAuthorityAction(private val resultRef: Ref.ObjectRef<*>, val boardId: Long, val activity: Activity, val onSuccess: () -> Unit) : () -> Unit {
    override fun invoke() {
        val holder = Ref.ObjectRef<ApiCall<BoardAuthority>>()
        val repository = resultRef.element as BoardRepository
        val call = RequestFactory.newInstance()
            .request(RequestMode.AUTHORITY, RequestOptions.DEFAULT)
            .getBoardAuthority(NngSession.accessor.serviceConfig.getService(ServiceType.NNG).loungeId, boardId)
        holder.element = call
        // The callback gets this action itself, so later steps can reach activity and onSuccess
        // through their owner links.
        call.enqueue(BoardAuthorityCallback(this, holder), PostNotFoundCallback())
    }
}
