/*
 * Image view that draws its content clipped to a rounded rectangle inside its padding; the radius
 * starts at 0, which clips to a plain rectangle.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.navercorp.nng.android.sdk.R

/**
 * 둥근 모양 image view
 */
open class RoundedImageView : ImageView {
    @JvmField var imageResId = R.drawable.nng_shape_radius_8_g_d8
    @JvmField var radius = 0

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        setImageResource(imageResId)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        val path = Path()
        val r = this.radius.toFloat()
        // E.g. 100x80 with padding 4 and radius 8 clips to (4,4)-(96,76) with 8 px corners.
        path.addRoundRect(
            RectF(
                paddingLeft.toFloat(), paddingTop.toFloat(),
                (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()
            ), r, r, Path.Direction.CW
        )
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }

    fun setRadius(id: Int) {
        // Takes a dimension resource id; nothing here invalidates, so the new radius shows on the
        // next draw.
        radius = context.resources.getDimensionPixelSize(id)
    }
}
