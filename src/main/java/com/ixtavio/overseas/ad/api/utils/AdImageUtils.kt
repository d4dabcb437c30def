package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide

object AdImageUtils {

    private const val TAG = "AdImageUtils"

    /**
     * True when the id names a drawable or mipmap resource of this app.
     */
    @JvmStatic
    fun isDrawableResource(context: Context?, resId: Int): Boolean {
        // 0 is never a valid resource id, so it is rejected before the lookup.
        if (context == null || resId == 0) return false
        return try {
            // An unknown id throws Resources.NotFoundException. It is logged and counts as false.
            context.resources.getResourceTypeName(resId).let { it == "drawable" || it == "mipmap" }
        } catch (e: Exception) {
            AdLogUtils.w(TAG, "not a resource: $resId", e)
            false
        }
    }

    /**
     * Shows the fallback drawable until the image arrives; with no url it stays.
     */
    @JvmStatic
    fun loadImageIntoView(context: Context, url: String?, imageView: ImageView, fallback: Drawable?) {
        // Set before the url check, so a null or empty url leaves the fallback rather than an
        // earlier image.
        imageView.setImageDrawable(fallback)
        if (url.isNullOrEmpty()) return
        // A Glide error, such as one for a destroyed activity context, is only logged.
        try {
            Glide.with(context).load(url).into(imageView)
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "load image err: $url", e)
        }
    }

    @JvmStatic
    fun loadImageIntoView(context: Context, url: String?, imageView: ImageView, options: Any?, fallback: Drawable?) {
        loadImageIntoView(context, url, imageView, fallback)
    }
}
