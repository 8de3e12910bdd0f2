/*
 * Splash screen that locks landscape, goes fullscreen and shows its layout, then after one second
 * opens InicioActivity and finishes itself. On that hand-over it seeds the "datos" preferences
 * when vIDUsuario is empty, so later screens find vCalifica "0" and zeroed vPuntos and
 * vPuntosMejor.
 */
package galvarex.CatchMe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class MainActivity extends Activity {
        private Handler handler;

        // Fullscreen activity
        public void applyFullscreen()
        {
                int apiVer = Build.VERSION.SDK_INT;
                // The first test is strict, so HONEYCOMB itself takes the second branch and
                // nothing changes.
                if(apiVer > Build.VERSION_CODES.HONEYCOMB && apiVer < Build.VERSION_CODES.KITKAT) { // Android 3.1 - 4.3
                        this.getWindow().getDecorView().setSystemUiVisibility(8);
                }
                else if(apiVer < Build.VERSION_CODES.KITKAT) { // older versions
                        return;
                }
                else                 { // Android 4.4+
                        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
                }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                applyFullscreen();
                setContentView(R.layout.activity_main);

                // A no-argument Handler uses the looper of the creating thread, here the main
                // thread, so the delayed runnable runs where activities can be started.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);
                                // Seeding happens only while vIDUsuario is empty. It is set to a
                                // non-empty value right away, so later launches keep the stored
                                // scores. vNivel is not seeded here, and GameView sets it to 1
                                // when it reads 0.
                                if(settings.getString("vIDUsuario", "").equals("")){
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putString("vIDUsuario", "Ok");
                                        editor.putString("vCalifica", "0");
                                        editor.putInt("vPuntos", 0);
                                        editor.putInt("vPuntosMejor", 0);
                                        editor.apply();
                                }
                                Intent mainIntent = new Intent(MainActivity.this, InicioActivity.class);
                                MainActivity.this.startActivity(mainIntent);
                                // Finishing removes the splash from the back stack, so Back from
                                // the game doesn't return to it.
                                MainActivity.this.finish();
                        }
                }, 1000);
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Leaving the splash early drops the pending hand-over.
                handler.removeCallbacksAndMessages(null);
        }
}
