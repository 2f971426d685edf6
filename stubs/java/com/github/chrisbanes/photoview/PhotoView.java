/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView, which Maven Central does not serve.
 * It hands the zoom and pan work on to io.getstream:photoview (its PhotoViewAttacher); that
 * library's own PhotoView is final, so this is an AppCompatImageView that carries the attacher.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.getstream.photoview.PhotoViewAttacher;

public class PhotoView extends AppCompatImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
        // The attacher draws through the image matrix.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher == null) {
            // A scale type set before the attacher exists is lost to MATRIX here; the library's
            // PhotoView saves it and applies it once attached.
            super.setScaleType(scaleType);
        } else {
            attacher.setScaleType(scaleType);
        }
    }
}
