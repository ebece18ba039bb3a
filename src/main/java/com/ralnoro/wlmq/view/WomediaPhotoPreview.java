/*
 * Full-screen preview that loads an image from a URL through Glide, with a centred progress bar
 * that is hidden once the load ends either way. The inner view shows the image through a single
 * Matrix: resetMatrix fits the whole image into the view, pinch and double-tap rescale it around
 * the touch point, and dragging translates it. After every change, applyMatrix re-centres any axis
 * where the image is smaller than the view and closes gaps at the edges on any axis where it is
 * larger. canScrollHorizontally reports whether the image can still pan, which lets an enclosing
 * pager take over the swipe once an image edge reaches the view edge.
 */
package com.ralnoro.wlmq.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 图片预览：加载网络图片，支持双指缩放、双击放大/还原和拖动
 */
public class WomediaPhotoPreview extends FrameLayout {
    private final ZoomImageView imageView;
    private final ProgressBar progressBar;

    public WomediaPhotoPreview(Context context) {
        super(context);
        imageView = new ZoomImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The bar is shown again on each call, so reusing this view for another URL shows progress
     * once more.
     */
    public void loadImage(String url) {
        progressBar.setVisibility(VISIBLE);
        Glide.with(getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(GONE);
                // Returning false lets Glide go on to deliver the result to the target as usual;
                // the listener only hides the bar.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(GONE);
                return false;
            }
        }).into(imageView);
    }

    /**
     * The zoom range runs from baseScale, the fit-to-view scale set in resetMatrix, up to
     * MAX_SCALE times that value. Only uniform scales are ever applied, so the X scale read by
     * getScale also stands for Y.
     */
    private static class ZoomImageView extends AppCompatImageView {
        private static final float MAX_SCALE = 4f;
        private final Matrix matrix = new Matrix();
        private final float[] values = new float[9];
        private final RectF rect = new RectF();
        private float baseScale = 1f;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Clamps the pinched scale into the allowed range. For example, with baseScale
                    // 0.5, a current scale of 1.8 and a factor of 1.25, the result 2.25 is capped
                    // at 2.0.
                    float target = Math.max(baseScale, Math.min(getScale() * detector.getScaleFactor(), baseScale * MAX_SCALE));
                    zoom(target, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // The scroll distances are the finger's movement reversed, hence the negation;
                    // applyMatrix then undoes any pan past the image edges.
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The 1% margin absorbs float drift after zooming back out. Any zoom above
                    // that returns to the fitted scale; otherwise the image doubles around the tap
                    // point.
                    zoom(getScale() > baseScale * 1.01f ? baseScale : baseScale * 2, e.getX(), e.getY());
                    return true;
                }
            });
        }

        private float getScale() {
            matrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        private void zoom(float targetScale, float focusX, float focusY) {
            // postScale multiplies the current scale, so the factor is target over current. For
            // example, going from 0.5 to 1.0 needs a factor of 2.
            float factor = targetScale / getScale();
            matrix.postScale(factor, factor, focusX, focusY);
            applyMatrix();
        }

        /**
         * Returns the shared rect field, which the next call overwrites. Callers must make sure a
         * drawable is set first.
         */
        private RectF getImageRect() {
            Drawable d = getDrawable();
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            return rect;
        }

        /** 图片小于控件时居中，大于控件时不留空边 */
        private void applyMatrix() {
            if (getDrawable() == null) {
                return;
            }
            RectF r = getImageRect();
            int w = getWidth();
            int h = getHeight();
            float dx = 0;
            float dy = 0;
            // When the image is narrower than the view it is centred. For example, with a 1080 px
            // view, a 540 px wide image and left at 100, dx = 270 − 100 = 170.
            if (r.width() <= w) {
                dx = (w - r.width()) / 2f - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < w) {
                dx = w - r.right;
            }
            if (r.height() <= h) {
                dy = (h - r.height()) / 2f - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < h) {
                dy = h - r.bottom;
            }
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

        private void resetMatrix() {
            Drawable d = getDrawable();
            if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return;
            }
            // Fit-centre scale. For example, a 1080×1920 view and a 2160×1080 image give min(0.5,
            // 1.78) = 0.5, so the image becomes 1080×540 and applyMatrix centres it vertically
            // with dy = 690.
            baseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            matrix.setScale(baseScale, baseScale);
            applyMatrix();
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // setImageDrawable can run from the superclass constructor, before the field
            // initialisers have assigned matrix, so a null check is needed here.
            if (matrix != null) {
                resetMatrix();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            resetMatrix();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Once a second finger is down, the parent is asked not to intercept, so a pinch is
            // not taken as a page swipe.
            if (event.getPointerCount() > 1) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            return true;
        }

        @Override
        public boolean canScrollHorizontally(int direction) {
            if (getDrawable() == null) {
                return false;
            }
            RectF r = getImageRect();
            // The 0.5 px tolerance treats an edge that sits at the view edge after float rounding
            // as having no room left to pan.
            return direction < 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
        }
    }
}
