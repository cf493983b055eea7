// Stand-in for the open-source sticker view, which no registry here serves: an image that the
// user drags to move and pinches to resize, framed by a border (its control item) while shown.
package com.knef.stickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

public class StickerImageView extends ImageView {

    GradientDrawable border = new GradientDrawable();
    float lastX, lastY, startDistance, startScale;
    boolean anchored;

    public StickerImageView(Context context) {
        super(context);
        border.setStroke(2, Color.WHITE);
        setControlItemsHidden(false);
    }

    // HIDES THE BORDER, E.G. SO THAT A SAVED PHOTO HAS NONE; A TAP SHOWS IT AGAIN
    public void setControlItemsHidden(boolean hidden) {
        setBackground(hidden ? null : border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setControlItemsHidden(false);
                lastX = event.getRawX();
                lastY = event.getRawY();
                anchored = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startScale = getScaleX();
                break;

            // the finger left on the screen drags on from where it is
            case MotionEvent.ACTION_POINTER_UP:
                anchored = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startDistance > 0) {
                        setScaleX(startScale * distance(event) / startDistance);
                        setScaleY(getScaleX());
                    }
                } else {
                    if (anchored) {
                        setX(getX() + event.getRawX() - lastX);
                        setY(getY() + event.getRawY() - lastY);
                    }
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    anchored = true;
                }
                break;
        }
        return true;
    }

    float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
