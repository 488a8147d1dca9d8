// Stand-in for the image slider library (see ImageSlider.kt): one slide, by its picture's URL.
package com.denzcoskun.imageslider.models

class SlideModel(val imageUrl: String)
