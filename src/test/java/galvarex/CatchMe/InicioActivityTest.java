/*
 * Drives the game screen under Robolectric in landscape. Outcomes are read from the shared "datos"
 * preferences, the static InicioActivity.Flags, view backgrounds, started intents, toasts and
 * shadows. setUp resets both stores, because the flags are static and outlive each activity. To
 * reach the board, a test stores the level, builds the activity, clicks start, advances the paused
 * main looper through the countdown, and plays the surface callbacks the window system would. Each
 * frame is then drawn by hand onto a bitmap canvas, which also advances the ball, and taps are
 * dispatched straight to the board.
 */
package galvarex.CatchMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The game screen, launched as the app does it: landscape, in the host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InicioActivityTest {
        private final Application app = RuntimeEnvironment.getApplication();
        /**
         * The activity reads and writes this same store, so tests seed it before launch and check
         * it afterwards.
         */
        private final SharedPreferences datos = app.getSharedPreferences("datos", 0);

        @Before
        public void setUp() {
                // Every data source gets empty media info. Without a provider, the shadow player
                // refuses the sources the activity sets.
                ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
                // Static flags survive from one test to the next, so each test starts unpaused,
                // with music and vibration on.
                InicioActivity.Flags.paused = false;
                InicioActivity.Flags.musicOn = true;
                InicioActivity.Flags.vibrateOn = true;
                // as the splash leaves them, with the rating prompt answered
                datos.edit().putString("vIDUsuario", "Ok").putString("vCalifica", "1")
                        .putInt("vPuntos", 0).putInt("vPuntosMejor", 0).apply();
        }

        /**
         * The main looper is paused under the test. Posted and delayed work, such as the
         * countdown, runs only when this moves its clock.
         */
        static void idle(long millis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        }

        InicioActivity launch(int nivel) {
                return controller(nivel).get();
        }

        ActivityController<InicioActivity> controller(int nivel) {
                // The level is stored before building because the activity reads it while it is
                // created. setup takes the activity through create, start and resume.
                datos.edit().putInt("vNivel", nivel).apply();
                return Robolectric.buildActivity(InicioActivity.class).setup();
        }

        static String label(InicioActivity activity) {
                return ((TextView) activity.findViewById(R.id.lblPuntos)).getText().toString();
        }

        static int background(InicioActivity activity, int id) {
                // Gives the drawable resource the background was made from, for example
                // R.drawable.pause.
                return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
        }

        /** Start, the countdown, then the board's surface as the window system makes it. */
        static GameView start(InicioActivity activity) {
                activity.findViewById(R.id.btnIniciar).performClick();
                // 3000 ms covers the whole countdown: 3 shows at once, 2 and 1 follow a second
                // apart, and the board comes a second after that.
                idle(3000);
                return surface(activity);
        }

        static GameView surface(InicioActivity activity) {
                // The board is the only child placed in customViewLayout.
                GameView board = (GameView) ((LinearLayout) activity.findViewById(R.id.customViewLayout)).getChildAt(0);
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(board).getFakeSurfaceHolder();
                // The fake holder makes no surface by itself, so each callback is played here as
                // the window system would play it.
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                        callback.surfaceCreated(holder);
                }
                // Reports format 0 with the board's laid-out size.
                holder.emitSurfaceChanged(0, board.getWidth(), board.getHeight());
                return board;
        }

        /** One frame drawn by the renderer; returns where the ball was drawn. */
        static ShadowCanvas.CirclePaintHistoryEvent frame(GameView board) {
                // A fresh canvas each time, so its circle history holds only this frame's drawing.
                Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
                board.draw(canvas);
                ShadowCanvas drawn = shadowOf(canvas);
                // The ball is taken to be the last circle drawn in the frame.
                return drawn.getDrawnCircle(drawn.getCirclePaintHistoryCount() - 1);
        }

        static MediaPlayer player(Object owner, String field) throws Exception {
                // getDeclaredField sees only fields declared on the owner's own class, so the name
                // must match a field there.
                Field player = owner.getClass().getDeclaredField(field);
                player.setAccessible(true);
                return (MediaPlayer) player.get(owner);
        }

        static void tap(GameView board, float x, float y) {
                long now = SystemClock.uptimeMillis();
                // Both events share one down time, and the up comes 50 ms later as a short press.
                board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                board.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        @Test
        public void startCountsDownThenShowsTheBoard() {
                // The stored points appear in the label as they are.
                datos.edit().putInt("vPuntos", 340).apply();
                InicioActivity activity = launch(3);
                TextView instrucciones = activity.findViewById(R.id.txtInstrucciones);
                activity.findViewById(R.id.btnIniciar).performClick();
                assertEquals(activity.getString(R.string.instrucciones), instrucciones.getText().toString());
                String shown = "";
                for (int i = 0; i < 3; i++) {
                        // idle(0) runs only what is already due, so the first digit is read before
                        // any time passes.
                        idle(i == 0 ? 0 : 1000);
                        shown += instrucciones.getText();
                }
                assertEquals("321", shown);
                // The fourth second replaces the countdown with the board.
                idle(1000);
                GameView board = surface(activity);
                assertEquals(1, ((LinearLayout) activity.findViewById(R.id.customViewLayout)).getChildCount());
                assertTrue(board.getWidth() > 100 && board.getHeight() > 100);
                // The block counts in these tests fit five fewer per level: 60 at level 1, 50 at
                // 3, 5 at 12 and none at 13.
                assertEquals("Bloques 50, Puntos 340, Nivel 3", label(activity));
        }

        @Test
        public void boardMovesTheBallAndBouncesOffTheWalls() throws Exception {
                // no level stored yet: 0 becomes level 1
                GameView board = start(launch(0));
                // Launching with a stored 0 writes level 1 back.
                assertEquals(1, datos.getInt("vNivel", 0));
                assertEquals(60, board.remainingBlocks);
                ShadowCanvas.CirclePaintHistoryEvent before = frame(board);
                float stepX = 0, stepY = 0;
                // Steps until either axis moves backward, for at most 200 frames. Every earlier
                // frame must move +5 on both axes.
                for (int i = 0; i < 200 && stepX >= 0 && stepY >= 0; i++) {
                        ShadowCanvas.CirclePaintHistoryEvent after = frame(board);
                        stepX = after.centerX - before.centerX;
                        stepY = after.centerY - before.centerY;
                        if (stepX >= 0 && stepY >= 0) {
                                // level 1 runs at 5 px a frame on each axis
                                assertEquals(5f, stepX, 0.01f);
                                assertEquals(5f, stepY, 0.01f);
                        }
                        before = after;
                }
                assertTrue("the ball turned back from the right or bottom wall", stepX < 0 || stepY < 0);
                // A bounce starts bounceSound and also vibrates, since setUp leaves vibration on.
                assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(board, "bounceSound")).getState());
                assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

                // the render loop ends with the surface
                Field field = GameView.class.getDeclaredField("renderThread");
                // renderThread is private. Destroying the surface must end its loop, and join
                // waits at most 1 s for that.
                field.setAccessible(true);
                Thread renderer = (Thread) field.get(board);
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(board).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                        callback.surfaceDestroyed(holder);
                }
                renderer.join(1000);
                assertFalse(renderer.isAlive());
        }

        @Test
        public void threeHitsInOneFrameClearTheLevel() {
                // These are the points before the win; 100 + 57 * 2 = 214 is expected after it.
                datos.edit().putInt("vPuntos", 100).apply();
                InicioActivity activity = launch(1);
                GameView board = start(activity);
                ShadowCanvas.CirclePaintHistoryEvent ball = frame(board);
                // three blocks where the ball is catch it three times at once
                tap(board, ball.centerX, ball.centerY);
                tap(board, ball.centerX + 1, ball.centerY);
                tap(board, ball.centerX, ball.centerY + 1);
                // A single frame catches the ball on all three blocks at once, which passes the
                // level.
                frame(board);
                assertEquals(2, datos.getInt("vNivel", 0));
                assertEquals(100 + 57 * 2, datos.getInt("vPuntos", 0));
                // The next level is started through the application. Building it from that intent
                // shows the winner message with level 2.
                Intent next = shadowOf(app).getNextStartedActivity();
                assertEquals(InicioActivity.class.getName(), next.getComponent().getClassName());
                InicioActivity nextLevel = Robolectric.buildActivity(InicioActivity.class, next).setup().get();
                assertEquals(nextLevel.getString(R.string.ganador) + " 2",
                        ((TextView) nextLevel.findViewById(R.id.txtInstrucciones)).getText().toString());
        }

        @Test
        public void pressesOnTheBoardDropBlocks() {
                InicioActivity activity = launch(1);
                GameView board = start(activity);
                assertEquals("Bloques 60, Puntos 0, Nivel 1", label(activity));
                // Two presses on new spots take the count from 60 down to 58 blocks.
                tap(board, 100, 50);
                tap(board, 200, 80);
                assertEquals("Bloques 58, Puntos 0, Nivel 1", label(activity));
                // the very same spot again costs nothing
                tap(board, 200, 80);
                assertEquals(2, board.blockXs.size());
                // While paused, presses place nothing and the label stays the same.
                activity.findViewById(R.id.btnPause).performClick();
                tap(board, 300, 100);
                assertEquals("Bloques 58, Puntos 0, Nivel 1", label(activity));
                assertEquals(2, board.blockXs.size());
        }

        @Test
        public void pressWithOneBlockLeftEndsTheGame() {
                // level 12 leaves 5 blocks: four presses leave one, the fifth ends the game
                datos.edit().putInt("vPuntos", 500).putInt("vPuntosMejor", 100).apply();
                // Points of 500 beat the best of 100, so ending the game stores 500 as the new
                // best and shows the new-score toast.
                InicioActivity activity = launch(12);
                GameView board = start(activity);
                for (int i = 1; i <= 4; i++) {
                        // x values of 60, 120, 180 and 240 are distinct spots, so each press takes
                        // a block.
                        tap(board, 60 * i, 60);
                }
                assertEquals(1, board.remainingBlocks);
                tap(board, 300, 60);
                assertEquals(1, datos.getInt("vNivel", 0));
                assertEquals(500, datos.getInt("vPuntosMejor", 0));
                assertTrue(ShadowToast.showedToast(app.getString(R.string.newScore)));
                assertTrue(ShadowToast.showedToast(app.getString(R.string.game_over)));
                // Game over finishes this screen and starts a fresh one at level 1.
                assertTrue(activity.isFinishing());
                assertEquals(InicioActivity.class.getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

                // points below the best score leave it alone; level 13 has no block left at all
                ShadowToast.reset();
                datos.edit().putInt("vPuntos", 50).apply();
                activity = launch(13);
                // Level 13 has no blocks, so the first press ends the game. The toasts were reset
                // above, so only this game's toasts are checked.
                tap(start(activity), 100, 60);
                assertEquals(1, datos.getInt("vNivel", 0));
                assertEquals(500, datos.getInt("vPuntosMejor", 0));
                assertFalse(ShadowToast.showedToast(app.getString(R.string.newScore)));
                assertTrue(activity.isFinishing());
        }

        @Test
        public void pauseMusicAndVibrationToggle() throws Exception {
                // The controller is kept so the same activity can be paused and resumed later.
                ActivityController<InicioActivity> controller = controller(1);
                InicioActivity activity = controller.get();
                assertTrue(player(activity, "trackPlayer").isLooping());
                assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(activity, "trackPlayer")).getState());
                // each button with its drawable after the first click and after the second
                int[][] buttons = {{R.id.btnPause, R.drawable.right, R.drawable.pause},
                        {R.id.btnMusicON, R.drawable.musicoff, R.drawable.musicon},
                        {R.id.btnVibrateON, R.drawable.targetoff, R.drawable.target}};
                // Each row of buttons holds the id, the drawable after the first click and the
                // drawable after the second. button[click] picks the column, since click is 1 or
                // 2.
                for (int click = 1; click <= 2; click++) {
                        for (int[] button : buttons) {
                                activity.findViewById(button[0]).performClick();
                                assertEquals(button[click], background(activity, button[0]));
                        }
                        // After the first round the game is paused, music and vibration are off
                        // and the track is stopped. The second round restores all of these.
                        assertEquals(click == 1, InicioActivity.Flags.paused);
                        assertEquals(click == 2, InicioActivity.Flags.musicOn);
                        assertEquals(click == 2, InicioActivity.Flags.vibrateOn);
                        assertEquals(click == 1 ? ShadowMediaPlayer.State.STOPPED : ShadowMediaPlayer.State.STARTED,
                                shadowOf(player(activity, "trackPlayer")).getState());
                }

                // music off stays off when the screen comes back, and on the next level's screen
                activity.findViewById(R.id.btnMusicON).performClick();
                // Pausing and resuming the screen must not restart music that is off.
                controller.pause().resume();
                assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player(activity, "trackPlayer")).getState());
                InicioActivity next = launch(1);
                // A screen opened with music off creates no track player at all, and its button
                // shows music off.
                assertNull(player(next, "trackPlayer"));
                assertEquals(R.drawable.musicoff, background(next, R.id.btnMusicON));
        }

        @Test
        public void donateShareAndNewGame() {
                // Points are below the best, so restarting leaves both values as they are.
                datos.edit().putInt("vPuntos", 340).putInt("vPuntosMejor", 500).apply();
                InicioActivity activity = launch(3);
                activity.findViewById(R.id.btnDonar).performClick();
                // Donating opens a view intent on a fixed link.
                Intent donar = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, donar.getAction());
                assertEquals("https://www.paypal.me/example", donar.getDataString());

                activity.findViewById(R.id.btnCompartir).performClick();
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The shared text travels inside the chooser as EXTRA_INTENT.
                Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Te recomiendo CatchMe"));

                // Restarting sets level 1, keeps points and best, and relaunches this screen.
                activity.findViewById(R.id.btnReinicio).performClick();
                assertEquals(1, datos.getInt("vNivel", 0));
                assertEquals(340, datos.getInt("vPuntos", 0));
                assertEquals(500, datos.getInt("vPuntosMejor", 0));
                assertTrue(activity.isFinishing());
                assertEquals(InicioActivity.class.getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        /**
         * Stores the answer flag, launches level 4 and returns the newest dialog. When this launch
         * shows none, that is an earlier dialog.
         */
        private AlertDialog ratingPrompt(String califica) {
                datos.edit().putString("vCalifica", califica).apply();
                launch(4);
                return ShadowAlertDialog.getLatestAlertDialog();
        }

        @Test
        public void ratingPromptFromLevelFour() {
                AlertDialog dialog = ratingPrompt("0");
                assertTrue(dialog.isShowing());
                assertEquals(app.getString(R.string.msgCalPreg), shadowOf(dialog).getMessage().toString());
                // The positive answer sets the flag to 1, shows a thanks toast and opens the
                // store's details page. idle(0) runs the work this click posts.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(0);
                assertEquals("1", datos.getString("vCalifica", ""));
                assertEquals(app.getString(R.string.msgCalSi), ShadowToast.getTextOfLatestToast());
                Intent store = shadowOf(app).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details"));

                dialog = ratingPrompt("0");
                // Declining also marks the prompt answered. The final check then gets this same
                // dialog back, because the launch with "1" puts up no new prompt.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                idle(0);
                assertEquals("1", datos.getString("vCalifica", ""));

                // answered: no new prompt
                assertEquals(dialog, ratingPrompt("1"));
        }

        @Test
        public void interstitialFromLevelTwoResumesTheGame() {
                // The level 2 screen starts paused with music off and gets the interstitial, which
                // is posted to the main looper. Running it with idle(0) resumes play and turns
                // music on.
                InicioActivity.Flags.paused = true;
                InicioActivity.Flags.musicOn = false;
                InicioActivity activity = launch(2);
                idle(0);
                assertFalse(InicioActivity.Flags.paused);
                assertTrue(InicioActivity.Flags.musicOn);
                assertEquals(R.drawable.pause, background(activity, R.id.btnPause));
                assertEquals(R.drawable.musicon, background(activity, R.id.btnMusicON));

                // Level 1 shows no interstitial, so the pause set here survives.
                InicioActivity.Flags.paused = true;
                launch(1);
                idle(0);
                assertTrue("no interstitial at level 1", InicioActivity.Flags.paused);
        }
}
