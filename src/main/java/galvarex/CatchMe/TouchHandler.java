/*
 * Passes each touch event first to a platform GestureDetector and then to onTouchEvent, and claims
 * every event. The detector's listener maps a fling to one of four swipe hooks by comparing the
 * speeds on the two axes, and passes double taps and long presses on. Subclasses override the
 * hooks they need.
 */
package galvarex.CatchMe;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands every event of the board to onTouchEvent and goes on receiving the rest of the gesture.
 * The platform's GestureDetector recognises flings, double taps and long presses, which reach the
 * matching hooks; the hooks do nothing of their own.
 */
public class TouchHandler implements View.OnTouchListener {
        /**
         * There is one detector per handler because it keeps state between the events of one
         * gesture, such as the first tap that a double tap needs.
         */
        private final GestureDetector gestureDetector;

        public TouchHandler(Context context) {
                gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent start, MotionEvent event, float velocityX, float velocityY) {
                                // The faster axis tells the direction of the swipe.
                                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                                        // When both speeds are equal, the vertical branch wins.
                                        // With velocityX -300 and velocityY 100 the result is a
                                        // swipe left.
                                        if (velocityX > 0) {
                                                onSwipeRight(event);
                                        } else {
                                                onSwipeLeft(event);
                                        }
                                } else if (velocityY > 0) {
                                        // Screen y grows downward, so a positive y speed means a
                                        // swipe down. A y speed of zero falls through to up.
                                        onSwipeDown(event);
                                } else {
                                        onSwipeUp(event);
                                }
                                return true;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                                // TouchHandler.this is needed here: a bare call would reach the
                                // listener's own onDoubleTap and recurse.
                                TouchHandler.this.onDoubleTap(event);
                                return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent event) {
                                TouchHandler.this.onLongPress(event);
                        }
                });
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
                // The detector runs first, so on a given event any gesture hook fires before
                // onTouchEvent sees that event.
                gestureDetector.onTouchEvent(event);
                onTouchEvent(event);
                // Returning true, above all for ACTION_DOWN, keeps the later moves and the up
                // coming to this listener.
                return true;
        }

        public void onTouchEvent(MotionEvent event) {
        }

        public void onSwipeLeft(MotionEvent event) {
        }

        public void onSwipeRight(MotionEvent event) {
        }

        public void onSwipeUp(MotionEvent event) {
        }

        public void onSwipeDown(MotionEvent event) {
        }

        public void onDoubleTap(MotionEvent event) {
        }

        public void onLongPress(MotionEvent event) {
        }
}
