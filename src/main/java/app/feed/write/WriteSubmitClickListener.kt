/*
 * Validates the write form and starts posting. It hides the keyboard, then walks the adapter items
 * to require a selected board, a non-empty title, and some body text or photo. It copies the items
 * into a FeedSimpleWriteParam wrapped in PostingData. It schedules a delayed progress dialog whose
 * listener can resend the same data to NNGStepwiseTaskService with action 2. It then immediately
 * starts that service with action 0 and the PHOTO_UPLOAD type.
 */
package app.feed.write

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.common.ui.dialog.DialogHelper
import app.ui.progress.ProgressDialogHelper
import app.ui.progress.ProgressDialogLauncher
import app.analytics.Analytics
import app.analytics.TrackEvent
import app.upload.posting.PostingData
import app.upload.posting.PostingType
import app.board.ui.LoungeHelper
import com.navercorp.nng.android.sdk.api.entity.community.Content
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.api.entity.community.TextContent
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService

internal class WriteSubmitClickListener(val fragment: FeedWriteFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        (fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(
            fragment.doneTv!!.windowToken,
            0
        )
        // Set by a non-empty TextContent or by a PhotoUriContent with a non-empty URI string, so a
        // photo alone satisfies the body check.
        var hasText = false
        val contents: List<Content> = fragment.adapter!!.items
        for (content in contents) {
            if (content is FeedWriteFragment.BoardContent) {
                // A boardId of 0, as left by BoardResetLambda, or any negative id stops
                // submission.
                if (content.boardId > 0) {
                } else {
                    if (LoungeHelper.currentActivity != null) {
                        DialogHelper.show(
                            LoungeHelper.currentActivity,
                            "게시판을 선택해 주세요."
                        )
                    }
                    // Each failing check returns at once, so the order of the items decides which
                    // prompt the user sees first.
                    return
                }
            } else if (content is FeedWriteFragment.TitleContent) {
                if (content.text == null || content.text!!.isEmpty()) {
                    if (LoungeHelper.currentActivity != null) {
                        DialogHelper.show(
                            LoungeHelper.currentActivity,
                            "제목을 입력해 주세요."
                        )
                    }
                    return
                }
            } else if (content is TextContent) {
                if (content.text != null && !content.text.isEmpty()) hasText = true
            } else if (content is PhotoUriContent) {
                if (content.photoUri != null && !content.photoUri.toString().isEmpty()) {
                    hasText = true
                }
            }
        }
        if (!hasText) {
            if (LoungeHelper.currentActivity != null) {
                DialogHelper.show(
                    LoungeHelper.currentActivity,
                    "본문을 입력해 주세요"
                )
            }
            return
        }
        Analytics.track(TrackEvent.WRITE_POST)
        val param = FeedSimpleWriteParam()
        // When several items of one kind exist, the last one wins, because each match overwrites
        // the same param field.
        for (content in fragment.adapter!!.items) {
            if (content is FeedWriteFragment.BoardContent) {
                param.boardId = content.boardId
            } else if (content is FeedWriteFragment.TitleContent) {
                param.title = content.text
            } else if (content is TextContent) {
                param.text = content.text
            } else if (content is PhotoUriContent) {
                if (content.photoUri != null) {
                    param.imageUrl = content.photoUri.toString()
                }
            }
        }
        val postingData =
            PostingData(
                param
            )
        // The millisecond time times ten is truncated to Int and may come out negative; abs makes
        // it non-negative except when the truncated value is Int.MIN_VALUE.
        postingData.requestId = Math.abs((System.currentTimeMillis() * 10).toInt())
        val parentActivity = fragment.parentActivity
        val clickListener = View.OnClickListener {
            val intent = Intent(
                fragment.parentActivity,
                NNGStepwiseTaskService::class.java
            )
            intent.putExtra("PARAM_STEP_DATA", postingData)
            intent.putExtra(
                "PARAM_POSTING_SERVICE_ACTION",
                2
            )
            // This resend differs from the start below only in passing action 2 instead of 0.
            fragment.parentActivity.startService(intent)
        }
        // The progress dialog is shown only after 300 ms; isVisible is raised before the
        // launcher is posted.
        ProgressDialogHelper.isVisible = true
        ProgressDialogHelper.handler.postDelayed(
            ProgressDialogLauncher(parentActivity, false, clickListener),
            300L
        )
        val activity = LoungeHelper.currentActivity
        postingData.type = PostingType.PHOTO_UPLOAD
        val intent = Intent(activity, NNGStepwiseTaskService::class.java)
        intent.putExtra("PARAM_STEP_DATA", postingData)
        intent.putExtra(
            "PARAM_POSTING_SERVICE_ACTION",
            0
        )
        // LoungeHelper.currentActivity must be non-null here; a null throws only after the delayed
        // progress launcher has already been posted.
        activity!!.startService(intent)
    }
}
