/*
 * Image view that darkens its picture while pressed and delivers clicks itself from raw touch
 * events rather than through platform click handling. The setters cache the last bitmap or
 * drawable; onTouchEvent shows a darkened copy on press and restores the cached image when the
 * finger leaves the view, lifts or is cancelled. It calls the stored listener only when a press
 * ends without having left the view. A cached bitmap takes priority over a cached drawable, both
 * for darkening and for restoring.
 */
package dk.ralrilix.mobileapp.ui.uiutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClickableImageView extends MyImageView {

    private Drawable mDrawable;
    /**
     * True from a press until the finger leaves the view or the gesture ends; decides whether a
     * release counts as a click.
     */
    private boolean mSelected = false;
    private View.OnClickListener mListener = null;
    private Bitmap mBitmap;

    public ClickableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // if given with src, decode bitmap so it can be darkened on touch
        int value = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "src", -1);
        if (value != -1) {
            mBitmap = BitmapFactory.decodeResource(getResources(), value);
        }
    }

    public ClickableImageView(Context context) {
        super(context);
        setClickable(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.mBitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.mDrawable = drawable;
        super.setImageDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // View bounds in parent coordinates; touch positions are converted by adding getLeft and
        // getTop, because event coordinates are relative to the view itself.
        Rect rect = new Rect(getLeft(), getTop(), getRight(), getBottom());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Drawable d;
            if (mBitmap != null) {

                Rect r = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                d = new BitmapDrawable(getResources(), mBitmap);
                d.setBounds(r);

            } else {
                // Mutated copy so the colour filter does not reach other drawables sharing the
                // same constant state.
                d = mDrawable.getConstantState().newDrawable().mutate();
            }

            // Multiplies each colour channel by 0x88/0xFF, about 0.53, and adds nothing: a red of
            // 200 becomes about 106.
            ColorFilter darkenFilter = new LightingColorFilter(0xFF888888, 0x00000000);
            d.setColorFilter(darkenFilter);

            super.setImageDrawable(d);

            mSelected = true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the finger leaves, the press is cancelled for good; moving back inside neither
            // darkens nor reselects.
            if (!rect.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                if (mBitmap != null) {
                    super.setImageBitmap(mBitmap);
                } else {
                    super.setImageDrawable(mDrawable);
                }
                mSelected = false;
            }
        }

        // The original image is always restored on release or cancel; the listener runs only on a
        // release while the press was still selected.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mBitmap != null) {
                super.setImageBitmap(mBitmap);
            } else {
                super.setImageDrawable(mDrawable);
            }

            if (mSelected && event.getAction() == MotionEvent.ACTION_UP) {
                if (mListener != null) {
                    mListener.onClick(this);
                }
            }

            mSelected = false;
        }
        // Consuming every event keeps the following move, up and cancel events arriving here.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Stored here instead of passed on, so clicks come only from onTouchEvent.
        mListener = l;
    }

}
