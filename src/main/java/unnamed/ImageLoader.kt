package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ImageLoader(private val imageView: ImageView, url: String?) {

    /**
     * The request is built once here. ALL caches both the original and the transformed image on
     * disk.
     */
    private val request: RequestBuilder<Drawable> = Glide.with(imageView)
        .load(url)
        .centerInside()
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    fun setErrorResource(resourceId: Int) {
        request.error(resourceId)
    }

    /**
     * Loading starts only when this is called.
     */
    fun showImage() {
        request.into(imageView)
    }

    companion object {
        /**
         * Builds the loader for the url, lets the caller set it up (the error image), and starts it.
         */
        fun load(imageView: ImageView, url: String?, config: ImageLoader.() -> Unit) {
            ImageLoader(imageView, url).apply(config).showImage()
        }
    }
}
