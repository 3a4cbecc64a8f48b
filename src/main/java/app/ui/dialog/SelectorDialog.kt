/*
 * Fills a full-screen list dialog with board list items and closes it on a selection, a background
 * tap or the close button. onCreate records the screen in analytics and sets the window animation;
 * populateItems then wires the close actions, shows the title and adds at most one view per item,
 * by item type: a text row, a header, a divider or nothing.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.Analytics
import app.analytics.ScreenName
import app.analytics.TrackEvent
import com.navercorp.nng.android.sdk.R

/**
 * list 선택
 */
class SelectorDialog(context: Context) : FullScreenDialog(context) {
    lateinit var listItems: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.track(ScreenName.BOARD_LIST)
        // Animation on dialog
        val wlp = window?.attributes
        wlp?.windowAnimations = R.style.SelectorDialog_Animation
        window?.attributes = wlp
    }

    fun createDivider(): View {
        // With a null parent, the inflated view gets the list's default layout params when it is
        // added.
        return LayoutInflater.from(context).inflate(R.layout.common_dialog_listitem_divider_layout, null, false)
    }

    fun createHeader(scrollable: Boolean, text: String): View {
        return LayoutInflater.from(context).inflate(R.layout.common_dialog_listitem_bold_layout, null, false).apply {
            val divider = findViewById<View>(R.id.text_divider)
            // The header's top divider shows only when scrollable is true, which populateItems
            // passes as "not the first item".
            divider.visibility = if (scrollable) View.VISIBLE else View.GONE
            val textView = findViewById<TextView>(R.id.text)
            textView.text = text
        }
    }

    fun createItemView() : TextView {
        return LayoutInflater.from(context).inflate(R.layout.common_dialog_listitem_layout, null, false) as TextView
    }

    fun populateItems(
        items: List<ListModel.BoardListItem>,
        title: String?,
        selectedId: String?,
        listener: View.OnClickListener
    ) {

        // close background
        findViewById<FrameLayout>(R.id.root_view).setOnClickListener { dismiss() }
        // close top right
        findViewById<View>(R.id.title_close).setOnClickListener {
            dismiss()
            Analytics.track(TrackEvent.BOARD_LIST_CLOSE)
        }

        // title
        findViewById<TextView>(R.id.title_view)
            .apply {
                text = title
                visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

        // items
        val itemClickListener = View.OnClickListener {
            // The caller's listener runs before dismiss.
            listener.onClick(it)
            dismiss()
        }
        val list = findViewById<LinearLayout>(R.id.nng_dlg_item_list)
        listItems = list
        // Rows are appended and existing children are not removed, so a second call adds to the
        // list.
        listItems?.run {
            items.forEachIndexed { index, item ->
                item.type?.let {
                    when(it) {
                        ListModel.BoardListItem.Type.ITEM_CHILD,
                        ListModel.BoardListItem.Type.ITEM_ITEM -> {
                            createItemView().apply {
                                text = item.text
                                setOnClickListener(itemClickListener)
                                // Selection compares the item text with selectedId; a match is
                                // also drawn bold.
                                isSelected = item.text == selectedId
                                typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                            }.run {
                                addView(this)
                            }
                        }
                        ListModel.BoardListItem.Type.ITEM_HEADER -> {
                            // 빈문자열/null(divider)와 텍스트 구분
                            if (item.text.isNullOrEmpty()) {
                                // 첫 항목이 아니면 divider를 추가한다
                                if (index != 0) {
                                    createDivider().run {
                                        addView(this)
                                    }
                                }
                            } else {
                                // At index 0 an empty header adds nothing and "B" gets a hidden
                                // top divider; at index 3 they add a divider and a header with its
                                // divider shown.
                                createHeader(index != 0, item.text).run {
                                    addView(this)
                                }
                            }
                        }
                        // Blank items and any other type add no view.
                        ListModel.BoardListItem.Type.ITEM_BLANK -> {

                        }
                        else -> { }
                    }
                }

            }
        }
    }
}
