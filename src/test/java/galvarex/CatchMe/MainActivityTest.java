/*
 * Starts the app from its launch intent, as a device does. The splash hands over to the game
 * screen only after a second. On a first run it seeds the "datos" preferences; on a later run it
 * leaves stored values alone. The game screen is then built from the splash's own intent, so it
 * must start from what the splash left.
 */
package galvarex.CatchMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The app started from its launcher, as a device does; the splash hands over after 1 s. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityTest {
        private final Application app = RuntimeEnvironment.getApplication();
        private final SharedPreferences datos = app.getSharedPreferences("datos", 0);

        private void launchAndWait() {
                // The intent is resolved from the manifest, which shows the launcher entry is the
                // splash.
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
                MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
                // Nothing may start before the delay has run.
                assertNull(shadowOf(splash).getNextStartedActivity());
                // Moving the paused looper's clock by 1 s runs the delayed handover.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                Intent next = shadowOf(splash).getNextStartedActivity();
                assertEquals(InicioActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(splash.isFinishing());
                // the game screen opens from the splash's intent
                Robolectric.buildActivity(InicioActivity.class, next).setup();
        }

        @Test
        public void firstRunSeedsTheSettings() {
                launchAndWait();
                assertEquals("Ok", datos.getString("vIDUsuario", ""));
                assertEquals("0", datos.getString("vCalifica", ""));
                // Defaults of -1 tell a stored 0 apart from a missing value.
                assertEquals(0, datos.getInt("vPuntos", -1));
                assertEquals(0, datos.getInt("vPuntosMejor", -1));
        }

        @Test
        public void laterRunKeepsStoredValues() {
                // Values a player already has must survive the splash.
                datos.edit().putString("vIDUsuario", "Ok").putString("vCalifica", "1")
                        .putInt("vPuntos", 80).putInt("vPuntosMejor", 120).apply();
                launchAndWait();
                assertEquals("1", datos.getString("vCalifica", ""));
                assertEquals(80, datos.getInt("vPuntos", -1));
                assertEquals(120, datos.getInt("vPuntosMejor", -1));
        }
}
