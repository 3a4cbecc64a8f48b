/*
 * Runs after the login refresh: a user with status JOIN goes straight to the board's success
 * action, and anyone else is offered to join the lounge first.
 */
package app.board.ui

class JoinCheckCallback(val owner: LoginResultCallback) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        val actions = LoungeHelper.actions
        val user = LoungeHelper.currentUser
        // A null current user also counts as not joined.
        val needsJoin = user?.status != "JOIN"
        if (needsJoin) {
            val message = "라운지에 가입해야 글을 볼 수 있는 게시판입니다.\n가입하시겠습니까?"
            actions.joinLounge(message, LoungeClickAction(this), EmptyAction)
        } else {
            owner.owner.owner.onSuccess()
        }
    }
}
