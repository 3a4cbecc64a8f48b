/*
 * Renders one feed row: the author nickname, the buff and comment counts, the title, a relative
 * creation time, and an optional thumbnail with video and attachment-count badges. The constructor
 * looks up the child views once. It also installs a click handler that reads the feed id back from
 * the root view's tag, which bind sets. The handler then starts an authority check chained to a
 * web view action and logs an analytics event. bind must have stored a Long tag before any click,
 * because the handler casts the tag to Long.
 */
package app.feed.list

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.analytics.Analytics
import app.analytics.TrackEvent
import app.api.repository.BoardRepository
import app.board.ui.LoadAuthorityAction
import app.board.ui.LoungeHelper
import app.board.ui.OpenWebViewAction
import app.image.ImageLoader
import app.login.AppInitState
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed
import com.navercorp.nng.android.sdk.api.entity.community.RepresentType
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeedContent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref

internal class FeedItemViewHolder(context: Context, itemView: ViewGroup) : FeedViewHolder(itemView) {

    /**
     * Every view field is assigned in init, so all are set before any bind.
     */
    lateinit var rootView: ViewGroup
    lateinit var titleText: TextView
    lateinit var nickName: TextView
    lateinit var createdAt: TextView
    lateinit var buffCount: TextView
    lateinit var commentCount: TextView
    lateinit var thumbImage: ImageView
    lateinit var thumbOutline: View
    lateinit var attachCount: TextView
    lateinit var attachVideo: View
    lateinit var bottomLine: View

    init {
        rootView = itemView
        titleText = itemView.findViewById(R.id.nng_title_text)
        nickName = itemView.findViewById(R.id.nng_nick_name)
        createdAt = itemView.findViewById(R.id.nng_create_at)
        buffCount = itemView.findViewById(R.id.nng_buff_count)
        commentCount = itemView.findViewById(R.id.nng_comment_count)
        thumbImage = itemView.findViewById(R.id.nng_image_thumb)
        thumbOutline = itemView.findViewById(R.id.nng_thumb_outline)
        attachCount = itemView.findViewById(R.id.nng_attach_count)
        attachVideo = itemView.findViewById(R.id.nng_attach_video)
        bottomLine = itemView.findViewById(R.id.nng_item_line_bottom)

        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // bind sets this tag to content.feedId. A row bound without content keeps the tag
                // left by the feed it showed before.
                val feedId = view.tag as Long
                val activity = LoungeHelper.currentActivity
                if (activity != null) {
                    LoungeHelper.currentActivity = activity
                    // One repository instance is shared through the ref by both the authority
                    // action and the web view action.
                    val ref = Ref.ObjectRef<BoardRepository>()
                    ref.element = BoardRepository()
                    val openAction = OpenWebViewAction(ref, activity, feedId, false)
                    // openAction is handed to the authority action, and only the authority action
                    // is invoked here.
                    val action = LoadAuthorityAction(ref, feedId, activity, openAction)
                    action.invoke()
                }

                // The event is logged even when there is no current activity and nothing opens.
                val map = HashMap<String, Any>()
                map["lounge_id"] = AppInitState.loungeId
                map["feed_id"] = feedId
                Analytics.track(TrackEvent.ARTICLE_LIST_DETAIL, map)
            }
        })
    }

    /**
     * bind fills the views from feed and hides the bottom divider on the last row. A null feed
     * leaves the holder unchanged.
     */
    override fun bind(feed: SimpleFeed?, isLast: Boolean) {
        if (feed == null) return

        val user = feed.user
        nickName.text = Html.fromHtml(user?.nickname)

        // When content is null, the safe call yields null, and toString shows the text "null".
        buffCount.text = feed.content?.buffCount.toString()
        commentCount.text = feed.content?.commentCount.toString()

        bottomLine.visibility = if (isLast) View.GONE else View.VISIBLE

        // holder title
        val content: SimpleFeedContent = feed.content ?: return

        // Rows without content returned just above, so their title, date and thumbnail views keep
        // whatever the recycled holder last showed.
        rootView.tag = content.feedId
        titleText.setText(Html.fromHtml(content.title))

        var date: Date? = null
        val registerDate = content.createdAt
        if (null != registerDate) {
            // parse runs outside the try below, so a parse exception propagates out of bind.
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            date = sdf.parse(registerDate)
        }
        var timeString = ""
        val registerDateString = StringBuffer()
        if (null != date) {
            try {
                val today = Calendar.getInstance().timeInMillis
                // The gap is the age in whole seconds. A future timestamp gives a negative gap,
                // matches no range and falls through to the full year.month.day format.
                val dateGap = (today - date!!.time) / 1000

                // The ranges overlap but are tested in order, so the bands are 0–60 s for "just
                // now", 61–3600 s for minutes and 3601–86400 s for hours. For example, 150 s gives
                // 150/60 = 2 minutes, and 7300 s gives 7300/3600 = 2 hours.
                if (dateGap in 0..60) {
                    registerDateString.append("방금")
                }
                else if (dateGap in 0..3600) {
                    timeString = (dateGap / 60).toInt().toString() + "분 전"
                    registerDateString.append(timeString)
                }
                else if (dateGap in 0..86400) {
                    timeString = (dateGap / 3600).toInt().toString() + "시간 전"
                    registerDateString.append(timeString)
                }
                else {
                    var sdf: SimpleDateFormat? = null
                    // 31536000 s is 365 × 86400, so posts up to a year old show month.day and
                    // older ones add the year.
                    if (dateGap in 0..31536000) {
                        sdf = SimpleDateFormat("MM.dd")
                    }
                    else {
                        sdf = SimpleDateFormat("yyyy.MM.dd")
                    }
                    timeString = sdf.format(date)
                    registerDateString.append(timeString)
                }
            }
            catch (ignored: Exception) {

            }

        }
        // The text is empty when createdAt was null or formatting threw.
        createdAt.text = registerDateString.toString()

        // holder attach
        if (content.representContent != null) {
            // Only an empty, non-null URL hides the thumbnail. A null URL still shows the
            // thumbnail views and passes null to the loader.
            if (content.representContent.thumbnailUrl != null && content.representContent.thumbnailUrl.length == 0) {
                thumbImage.visibility = View.GONE
                thumbOutline.visibility = View.GONE
            }
            else {
                thumbImage.visibility = View.VISIBLE
                thumbOutline.visibility = View.VISIBLE
                ImageLoader.load(LoungeHelper.currentActivity, if (feed.content.representContent == null) null else feed.content.representContent.thumbnailUrl, thumbImage, false)
            }

            // the second content type is a video attachment
            when (content.representContent.type) {
                // Any type other than these two leaves attachVideo as the recycled row last set
                // it.
                RepresentType.VIDEO -> {
                    attachVideo.visibility = View.VISIBLE
                }
                RepresentType.IMAGE -> {
                    attachVideo.visibility = View.GONE
                }
            }

            // The badge shows only for two or more attachments; a count of 3 shows "3", while 1 or
            // 0 hides it.
            if (content.representContent.attachCount > 1) {
                attachCount.text = content.representContent.attachCount.toString()
                attachCount.visibility = View.VISIBLE
            }
            else {
                attachCount.visibility = View.GONE
            }
        }
        else {
            // Without represented content, all four attachment views are hidden.
            thumbImage.visibility = View.GONE
            attachCount.visibility = View.GONE
            attachVideo.visibility = View.GONE
            thumbOutline.visibility = View.GONE
        }
    }
}
