package app.banner.base

/**
 * Told when a record is pushed onto or popped off the screen stack, with the stack size after the
 * change.
 */
interface StackingListener {
    fun notifyPushed(record: ScreenStack.StackRecord, count: Int)
    fun notifyPopped(record: ScreenStack.StackRecord, count: Int)
}
