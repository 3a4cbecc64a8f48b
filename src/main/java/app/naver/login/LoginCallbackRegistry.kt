package app.naver.login

/**
 * What runs after a Naver login: [fetch] reloads the lounge user and then reports whether that
 * worked; [clear] forgets the user on logout.
 */
interface LoginCallbackRegistry {
    fun fetch(callback: (Boolean) -> Unit)
    fun clear()
}
