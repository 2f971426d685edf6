/*
 * Turns touches on a view into swipe callbacks. onTouch records the touched view and feeds each
 * event to a GestureDetector, whose fling handler classifies the gesture. Horizontal flings call
 * the abstract left and right methods with that view. Vertical flings call onSwipeUp or
 * onSwipeDown, which do nothing unless overridden.
 */
package constant.milk.periodapp.pref;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeGestureListener implements View.OnTouchListener {

    private final GestureDetector detector;
    /**
     * Decides both whether the down event is claimed and whether vertical flings are acted on.
     */
    private boolean swipeEnabled;
    private View target;

    public SwipeGestureListener(final Context context, boolean enableSwipe) {
        detector = new GestureDetector(context, new FlingListener());
        swipeEnabled = enableSwipe;
    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

    public abstract void onSwipeLeft(View target);

    public abstract void onSwipeRight(View target);

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        target = view;
        // The target is stored before the detector runs because onFling passes it to the left and
        // right callbacks.
        return detector.onTouchEvent(motionEvent);
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private static final int MIN_SWIPE_DISTANCE = 100;
        private static final int MIN_SWIPE_SPEED = 100;

        public boolean onDown(MotionEvent event) {

            // This becomes onTouch's result for the down event, so with swiping off the listener
            // does not claim the touch.
            return swipeEnabled;
        }

        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {

            boolean result = false;
            try {
                float flingYDistance = end.getY() - start.getY();
                float flingXDistance = end.getX() - start.getX();
                // The larger axis wins, and the fling must then exceed 100 px of distance and 100
                // px/s of speed on that axis. Example: dx = -150, dy = 40, vx = -800 calls
                // onSwipeLeft; with dx = 60 no callback runs, but the fling is still reported as
                // handled.
                if (Math.abs(flingXDistance) > Math.abs(flingYDistance)) {
                    if (Math.abs(flingXDistance) > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_SPEED) {
                        if (flingXDistance > 0) {
                            onSwipeRight(target);
                        } else {
                            onSwipeLeft(target);
                        }
                    }
                    result = true;
                } else {
                    if (Math.abs(flingYDistance) > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_SPEED) {

                        // vertical swipes are ignored while the flag is set
                        if (swipeEnabled) {
                            return false;
                        }
                        // Screen y grows downward, so a positive distance means a downward swipe;
                        // vertical flings leave result false.
                        if (flingYDistance > 0) {
                            onSwipeDown();
                        } else {
                            SwipeGestureListener.this.onSwipeUp();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }
    }

}
