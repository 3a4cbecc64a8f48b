/*
 * Runs the post-writing form inside the screen stack. The form state lives in
 * ContentAdapter.items: every edit, whether typed or set from outside, is written there first and
 * then rebound into the views by bindContents. Text watchers feed typing back into the items, the
 * board row opens a picker built from writeableBoards, and the photo and done buttons hand off to
 * their click listeners. A receiver for the upload service's posting result is registered when the
 * view is built and unregistered in onDestroyView. A flag ensures it is registered only once.
 */
package app.feed.write

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.banner.base.BaseStackView
import app.common.ui.dialog.DialogHelper
import app.feed.picker.FilePicker
import app.ui.dialog.ListModel
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.Content
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.api.entity.community.TextContent
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService

/**
 * Write screen: board row, title, body and one photo. The form lives in the adapter's items
 * (board at TYPE_BOARD, then title, body and an optional photo), which the views are bound from.
 * An Int payload is the board to preselect; it loads the writeable boards.
 */
class FeedWriteFragment(val parentActivity: Activity) : BaseStackView(parentActivity) {
    /**
     * This is the index of the BoardContent in items. The initial list puts it first, and nothing
     * shown inserts before it.
     */
    val TYPE_BOARD = 0
    var adapter: ContentAdapter? = ContentAdapter()
    /**
     * While this is null, tapping the board row does nothing.
     */
    var writeableBoards: List<Board>? = null
    var filePicker: FilePicker? = null
    var doneTv: View? = null

    private var boardTv: TextView? = null
    private var titleEt: EditText? = null
    private var bodyEt: EditText? = null
    private var photoIv: ImageView? = null
    private var contentRoot: View? = null
    /**
     * A single instance is kept so that the same object can be unregistered later.
     */
    private val uploadResultReceiver = UploadResultReceiver(this)
    private var receiverRegistered = false

    class BoardContent(var boardName: String = "", var boardId: Int = 0) : Content()

    class TitleContent(var text: String? = null) : Content()

    /** Holds the form items; [notifyDataSetChanged] shows them in the views. */
    inner class ContentAdapter {
        /**
         * The form starts with an empty board name, no title and no body. A photo is only ever
         * appended, by setImageUri.
         */
        val items: MutableList<Content> = mutableListOf(BoardContent(), TitleContent(), TextContent(null))

        fun notifyDataSetChanged() {
            bindContents()
        }
    }

    fun setTitle(title: String) {
        // The item is updated first, so the rebind shows the new text. showText skips setText if
        // the field already matches.
        replaceTitle(title)
        adapter?.notifyDataSetChanged()
    }

    fun setBody(body: String) {
        replaceBody(body)
        adapter?.notifyDataSetChanged()
    }

    /** A non-null uri replaces the attached photo. */
    fun setImageUri(uri: Uri?) {
        val items = adapter?.items ?: return
        // A null uri leaves the photo as it is but still rebinds.
        if (uri != null) {
            // Only one photo is kept. Picking twice removes the first and appends the second,
            // leaving a single PhotoUriContent at the end.
            items.removeAll { it is PhotoUriContent }
            items.add(PhotoUriContent(uri))
        }
        adapter?.notifyDataSetChanged()
    }

    /** True when a title, a body or a photo has been given. */
    fun hasContent(): Boolean = adapter?.items?.any {
        (it is TitleContent && !it.text.isNullOrEmpty()) ||
            (it is TextContent && !it.text.isNullOrEmpty()) ||
            (it is PhotoUriContent && it.photoUri != null)
    } == true

    override fun restoreContent(savedInstanceState: Bundle?) {
    }

    override fun createContentView(inflater: LayoutInflater): View {
        // The form is kept in the items, so a re-attach builds the views afresh from them.
        removeAllViews()
        val view = inflater.inflate(R.layout.nng_frag_feed_write, this, false)
        addView(view, createLayoutParams())
        contentRoot = view
        boardTv = view.findViewById(R.id.nng_write_board)
        titleEt = view.findViewById(R.id.nng_write_title)
        bodyEt = view.findViewById(R.id.nng_write_body)
        photoIv = view.findViewById(R.id.nng_write_photo_preview)
        doneTv = view.findViewById(R.id.nng_write_done)
        bindContents()
        // The watchers are added after bindContents, so filling the fields from the items does not
        // echo back through them.
        titleEt?.addTextChangedListener(ContentWatcher { text -> replaceTitle(text) })
        bodyEt?.addTextChangedListener(ContentWatcher { text -> replaceBody(text) })
        boardTv?.setOnClickListener { showBoardPicker() }
        view.findViewById<View>(R.id.nng_write_photo)?.setOnClickListener(ImagePickClickListener(this))
        doneTv?.setOnClickListener(WriteSubmitClickListener(this))
        // Because of the flag, rebuilding the view does not register the receiver a second time.
        registerUploadReceiver()
        return view
    }

    override fun getAnchorViewUsingByKeyboardDetector(): View? = contentRoot

    override fun runPendingAction(pendingObject: Any?) {
        if (pendingObject is Int) {
            // This runs before the base handling. Payloads other than Int go straight to super.
            BoardsFetchLambda(this, pendingObject).invoke()
        }
        super.runPendingAction(pendingObject)
    }

    override fun onDestroyView() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, hence
        // the flag check.
        if (receiverRegistered) {
            parentActivity.unregisterReceiver(uploadResultReceiver)
            receiverRegistered = false
        }
    }

    private fun registerUploadReceiver() {
        if (receiverRegistered) {
            return
        }
        val filter = IntentFilter(NNGStepwiseTaskService.ACTION_POSTING_RESULT)
        // The three-argument form with RECEIVER_NOT_EXPORTED exists from Android 13 on. It keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            parentActivity.registerReceiver(uploadResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            parentActivity.registerReceiver(uploadResultReceiver, filter)
        }
        receiverRegistered = true
    }

    private fun replaceTitle(title: String) {
        // The existing TitleContent is changed in place without a rebind, so the watcher calling
        // this does not reset the field it is typing into.
        adapter?.items?.filterIsInstance<TitleContent>()?.firstOrNull()?.text = title
    }

    private fun replaceBody(body: String) {
        val items = adapter?.items ?: return
        val index = items.indexOfFirst { it is TextContent }
        if (index >= 0) {
            // The TextContent is replaced rather than mutated, which keeps its position in the
            // list.
            items[index] = TextContent(body)
        }
    }

    /** Lists the writeable boards; picking one loads the boards again with it selected. */
    private fun showBoardPicker() {
        // BOARD_GROUP entries are left out, so the picker both lists and matches only the
        // remaining boards.
        val boards = writeableBoards?.filter { it.type != "BOARD_GROUP" } ?: return
        val items = boards.map { ListModel.BoardListItem(ListModel.BoardListItem.Type.ITEM_ITEM, it.board.name) }
        // The current board name is drawn bold. It is empty until a board has been chosen.
        val selected = (adapter?.items?.get(TYPE_BOARD) as? BoardContent)?.boardName
        DialogHelper.show(parentActivity, "게시판 선택", items, selected, View.OnClickListener { view ->
            val name = (view as? TextView)?.text?.toString()
            boards.firstOrNull { it.board.name == name }?.let {
                BoardsFetchLambda(this, it.board.boardId).invoke()
            }
        }, null)
    }

    private fun bindContents() {
        val items = adapter?.items ?: return
        for (content in items) {
            when (content) {
                is BoardContent -> boardTv?.text = content.boardName.ifEmpty { "게시판을 선택해 주세요" }
                is TitleContent -> titleEt?.let { showText(it, content.text) }
                is TextContent -> bodyEt?.let { showText(it, content.text) }
            }
        }
        // Only the last photo is shown. With none, the preview is hidden and setImageURI(null)
        // clears it.
        val photo = items.filterIsInstance<PhotoUriContent>().lastOrNull()?.photoUri
        photoIv?.visibility = if (photo != null) View.VISIBLE else View.GONE
        photoIv?.setImageURI(photo)
    }

    /** Sets the text only when it differs, so typing keeps its cursor. */
    private fun showText(editText: EditText, text: String?) {
        // Example: the watcher stores "ab" in the item, and the rebind finds "ab" already in the
        // field. setText is skipped, so the cursor stays put and the watcher is not fired again.
        if (editText.text.toString() != (text ?: "")) {
            editText.setText(text)
        }
    }

    private class ContentWatcher(private val update: (String) -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // A null Editable is stored as an empty string.
            update(s?.toString() ?: "")
        }
    }
}
