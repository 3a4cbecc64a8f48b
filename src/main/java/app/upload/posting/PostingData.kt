/*
 * Carries a post to the upload service and back inside a Parcel. writeToParcel writes four values
 * (the Serializable write param, the request id, the posting type's enum name and the feed id as a
 * nullable boxed Long), and createFromParcel must read them back in that same order, or every
 * later value is misread.
 */
package app.upload.posting

import android.os.Parcel
import android.os.Parcelable
import com.navercorp.nng.android.sdk.api.entity.community.FeedId
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam

/**
 * A post on its way to the upload service and back: the written param, the request id and, once
 * posted, the new feed's id.
 */
class PostingData(val param: FeedSimpleWriteParam) : Parcelable {
    var requestId: Int = 0
    var type: PostingType? = null
    var feed: FeedId? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(param)
        dest.writeInt(requestId)
        dest.writeString(type?.name)
        dest.writeValue(feed?.feedId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PostingData> {
            override fun createFromParcel(source: Parcel): PostingData {
                @Suppress("DEPRECATION")
                val data = PostingData(source.readSerializable() as FeedSimpleWriteParam)
                data.requestId = source.readInt()
                // A null type travels as a null string and comes back as null, while valueOf
                // throws on any name that PostingType does not declare.
                data.type = source.readString()?.let { PostingType.valueOf(it) }
                // writeValue keeps null, so a post not yet given a feed reads back with feed still
                // null.
                data.feed = (source.readValue(Long::class.java.classLoader) as Long?)?.let { FeedId(it) }
                return data
            }

            override fun newArray(size: Int): Array<PostingData?> = arrayOfNulls(size)
        }
    }
}
