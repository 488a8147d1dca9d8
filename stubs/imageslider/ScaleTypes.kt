// Stand-in for the image slider library (see ImageSlider.kt): the scale types the app uses.
package com.denzcoskun.imageslider.constants

import android.widget.ImageView

enum class ScaleTypes(val imageScaleType: ImageView.ScaleType) { FIT(ImageView.ScaleType.FIT_XY) }
