// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves:
// a plain ImageView; pinch zoom is not rebuilt.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
