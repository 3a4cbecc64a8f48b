package app.ui.dialog

/**
 * Rows shown by the list dialogs.
 */
object ListModel {

    /**
     * One row of the board picker. SelectorDialog draws [text] as [type] says.
     */
    class BoardListItem(val type: Type, val text: String) {
        enum class Type { ITEM_CHILD, ITEM_ITEM, ITEM_HEADER, ITEM_BLANK }
    }
}
