// Stand-in for the image slider library, which no registry serves: one image a slide, loaded from its URL.
package com.denzcoskun.imageslider

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.LinearLayout
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.NetworkImageView
import com.android.volley.toolbox.Volley
import com.denzcoskun.imageslider.constants.ScaleTypes
import com.denzcoskun.imageslider.models.SlideModel

class ImageSlider(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val loader = ImageLoader(Volley.newRequestQueue(context.applicationContext), object : ImageLoader.ImageCache {
        override fun getBitmap(url: String): Bitmap? = null
        override fun putBitmap(url: String, bitmap: Bitmap) {}
    })

    fun setImageList(imageList: List<SlideModel>, scaleType: ScaleTypes) {
        removeAllViews()
        // Slides sit side by side at equal width, unlike the library, which pages through them one
        // at a time.
        for (slide in imageList) addView(NetworkImageView(context).apply {
            this.scaleType = scaleType.imageScaleType
            setImageUrl(slide.imageUrl, loader)
        }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }
}
