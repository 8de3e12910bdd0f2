/*
 * Records in one string the masked action of every event that reaches onTouchEvent, plus a letter
 * for each gesture hook, so the order of calls is checked as text. ACTION_DOWN is 0, ACTION_UP 1
 * and ACTION_MOVE 2. Events go to a plain view carrying the handler.
 */
package galvarex.CatchMe;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Gestures on the board reach the matching hooks; every event reaches onTouchEvent. */
@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {
        private final Application app = RuntimeEnvironment.getApplication();
        private String heard = "";
        private final View board = new View(app);

        {
                // An instance initializer runs after the field initializers above it, so board
                // already exists here and each test gets a fresh handler.
                board.setOnTouchListener(new TouchHandler(app) {
                        @Override
                        public void onTouchEvent(MotionEvent event) { heard += event.getActionMasked(); }
                        @Override
                        public void onSwipeLeft(MotionEvent event) { heard += "L"; }
                        @Override
                        public void onSwipeRight(MotionEvent event) { heard += "R"; }
                        @Override
                        public void onSwipeUp(MotionEvent event) { heard += "U"; }
                        @Override
                        public void onSwipeDown(MotionEvent event) { heard += "D"; }
                        @Override
                        public void onDoubleTap(MotionEvent event) { heard += "2"; }
                        @Override
                        public void onLongPress(MotionEvent event) { heard += "P"; }
                });
        }

        private void send(long time, int action, float x, float y) {
                long now = SystemClock.uptimeMillis();
                // Robolectric's clock stands still unless the looper is idled. Events in one
                // sequence therefore share a down time and are spaced only by the given time.
                board.dispatchTouchEvent(MotionEvent.obtain(now, now + time, action, x, y, 0));
        }

        private String swipe(float toX, float toY) {
                heard = "";
                send(0, MotionEvent.ACTION_DOWN, 200, 200);
                // The midpoint move gives the detector a speed sample between down and up.
                send(10, MotionEvent.ACTION_MOVE, (200 + toX) / 2, (200 + toY) / 2);
                send(20, MotionEvent.ACTION_UP, toX, toY);
                return heard;
        }

        @Test
        public void flingsDoubleTapsAndLongPressesReachTheirHooks() {
                // From (200, 200) to (400, 210) in 20 ms the x speed wins, so R. It is heard on
                // the up, before onTouchEvent adds 1.
                assertEquals("02R1", swipe(400, 210));
                assertEquals("02L1", swipe(0, 190));
                assertEquals("02D1", swipe(210, 400));
                assertEquals("02U1", swipe(190, 0));

                heard = "";
                send(0, MotionEvent.ACTION_DOWN, 50, 50);
                send(50, MotionEvent.ACTION_UP, 50, 50);
                // The second down comes soon enough after the first up to make a double tap. The
                // detector runs first, so 2 is heard before this down's own 0.
                send(100, MotionEvent.ACTION_DOWN, 50, 50);
                assertEquals("0120", heard);

                heard = "";
                send(0, MotionEvent.ACTION_DOWN, 80, 80);
                // Holding past the long-press timeout fires P with no further event.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                assertEquals("0P", heard);
        }
}
