package app.image

import android.app.Activity
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.core.common.util.log.Logger
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads an image off the main thread and sets it on the view. The view is tagged with the URL
 * so that a recycled view only gets the image it last asked for. fitCenter scales the image to fit
 * the view (banners); otherwise it is cropped to fill it (thumbnails).
 */
object ImageLoader {
    private val logger = Logger.create("ImageLoader")
    private val executor = Executors.newFixedThreadPool(2)

    fun load(activity: Activity?, url: String?, imageView: ImageView, fitCenter: Boolean) {
        imageView.tag = url
        imageView.scaleType = if (fitCenter) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        if (activity == null || url.isNullOrEmpty()) {
            imageView.setImageDrawable(null)
            return
        }
        executor.execute {
            try {
                val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                activity.runOnUiThread {
                    if (imageView.tag == url) {
                        imageView.setImageBitmap(bitmap)
                    }
                }
            } catch (e: Exception) {
                logger.e("image load failed: $url", e)
            }
        }
    }
}
