/*
 * Drives the game screen. It shows the score label and control buttons, runs a countdown that
 * attaches a GameView, turns taps on that view into blocks, and ends the game when the block
 * budget runs down. vNivel, vPuntos, vPuntosMejor and vCalifica live in the "datos" preferences,
 * which GameView also writes when a level is won. The nested Flags class holds static switches
 * read by GameView and RenderThread, so pause, music and vibration settings outlive any one
 * instance of this activity. Game over and restart both finish this activity and start a new one
 * that reads the stored level afresh. Audio goes through one looping track player and one effect
 * player that each sound helper replaces.
 */
package galvarex.CatchMe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InicioActivity extends Activity {
        // btns
        private Button startButton;
        private TextView pauseButton;
        private TextView musicButton;
        private TextView vibrateButton;
        private TextView donateButton;
        private TextView shareButton;
        private TextView restartButton;

        private TextView scoreLabel;
        private StartCountdown startTimer;
        /**
         * Static, so it is shared by every instance, and each onCreate points it at its own
         * layout's view.
         */
        private static TextView instructionsView;
        /**
         * Built in onCreate but only added to the layout when the countdown finishes, so its
         * surface, and with it remainingBlocks, is not set up before then.
         */
        private GameView gameView = null;

        // audioManager
        private MediaPlayer trackPlayer = null;
        /**
         * A single player for short effects. Each play helper releases the previous one before
         * creating the next.
         */
        private MediaPlayer effectPlayer = null;

        /**
         * Holds the interstitial once it has loaded, and null otherwise.
         */
        private InterstitialAd ad = null ;
        private LinearLayout customViewLayout = null;

        // actualizar puntos
        public void updateScoreLabel(){
                // With no blocks left the label shows only vPuntos and vNivel. That includes the
                // state before GameView's surface exists, when remainingBlocks is still 0.
                // Otherwise the block count comes first, e.g. 60 at the start of level 1.
                SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);
                if(gameView.remainingBlocks==0){
                        this.scoreLabel.setText("" + this.getResources().getString(R.string.puntos) + " " + settings.getInt("vPuntos", 0) + ", " + this.getResources().getString(R.string.nivel) + " " + settings.getInt("vNivel", 0));
                }else{
                        this.scoreLabel.setText(""+this.getResources().getString(R.string.bloques)+" "+gameView.remainingBlocks+", "+
                                this.getResources().getString(R.string.puntos)+" "+settings.getInt("vPuntos", 0)+", "+
                                this.getResources().getString(R.string.nivel)+" "+settings.getInt("vNivel", 0));
                }
        }

        // Fullscreen activity
        public void applyFullscreen()
        {
                int apiVer = Build.VERSION.SDK_INT;
                // The first test is strict, so HONEYCOMB itself falls into the second branch and
                // is left unchanged. The method runs from onCreate and again from onResume.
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
                // Locks landscape and goes fullscreen before setContentView inflates the layout.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                applyFullscreen();
                setContentView(R.layout.activity_inicio);

                //ADS
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });

                // Crea y carga una version pequeña del Ads
                if (Flags.bannerEnabled) {
                        // The banner is loaded whenever bannerEnabled is set, at every level.
                        AdView mAdView = findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                }

                // Request Ads
                AdRequest interstitialRequest = new AdRequest.Builder().build();

                // Cargar los ajustes de nuestra aplicación desde "datos"
                SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);

                // Banner Intersticial para empezar
                if (Flags.adsEnabled) {
                        // The interstitial is requested only when vNivel is above 1, a value that
                        // only GameView's level-up writes.
                        if(settings.getInt("vNivel", 0)>1) {
                                // These callbacks use pauseButton and musicButton, which are
                                // assigned further down in this method, so they depend on onCreate
                                // having finished before a callback fires.
                                InterstitialAd.load(this,
                                        this.getResources().getString(R.string.banner_ad_unit_Intersticial),
                                        interstitialRequest, new InterstitialAdLoadCallback() {
                                                @Override
                                                public void onAdFailedToLoad(LoadAdError adError) {
                                                        // Ads inicializado failed
                                                        InicioActivity.this.ad = null;

                                                        // Resume the game
                                                        Flags.paused = false;
                                                        // On failure the game is unpaused and music is
                                                        // switched on and started, whatever the music
                                                        // setting was before.
                                                        InicioActivity.this.pauseButton.setBackgroundResource(R.drawable.pause);

                                                        // Turn the music back on
                                                        Flags.musicOn = true;
                                                        InicioActivity.this.playTrackMusic();
                                                        InicioActivity.this.musicButton.setBackgroundResource(R.drawable.musicon);

                                                }

                                                @Override
                                                public void onAdLoaded(InterstitialAd interstitialAd)
                                                {
                                                        // On load it pauses and silences the game and shows
                                                        // the ad, then, in the same callback right after
                                                        // show() returns, unpauses and restarts the music.
                                                        InicioActivity.this.ad = interstitialAd;

                                                        // Ads inicializado success, show
                                                        if(InicioActivity.this.ad != null)
                                                        {
                                                                // Immersive mode for the ad
                                                                InicioActivity.this.ad.setImmersiveMode(true);

                                                                // Pause the game
                                                                Flags.paused = true;
                                                                InicioActivity.this.pauseButton.setBackgroundResource(R.drawable.right);

                                                                // Turn the music off
                                                                Flags.musicOn = false;
                                                                if (InicioActivity.this.trackPlayer != null) {
                                                                        InicioActivity.this.trackPlayer.stop();
                                                                }
                                                                InicioActivity.this.musicButton.setBackgroundResource(R.drawable.musicoff);

                                                                // Show the ad
                                                                InicioActivity.this.ad.show(InicioActivity.this);

                                                                // Resume the game
                                                                Flags.paused = false;
                                                                InicioActivity.this.pauseButton.setBackgroundResource(R.drawable.pause);

                                                                // Turn music back on
                                                                Flags.musicOn = true;
                                                                InicioActivity.this.playTrackMusic();
                                                                InicioActivity.this.musicButton.setBackgroundResource(R.drawable.musicon);
                                                        }
                                                }
                                        });
                        }
                }

                this.scoreLabel = findViewById(R.id.lblPuntos);
                this.instructionsView = findViewById(R.id.txtInstrucciones);
                this.instructionsView.setTextSize(30);
                // gameEnded is static and stays true after gameOver, so each new instance must
                // clear it before taps count again.
                Flags.gameEnded = false;

                // Built with the application context rather than this activity, which is why
                // GameView adds FLAG_ACTIVITY_NEW_TASK when it starts the next InicioActivity.
                this.gameView = new GameView(getApplicationContext());

                // TouchHandler receives the activity. Every override here delegates to it, and
                // only onTouchEvent adds game logic.
                TouchHandler touchHandler = new TouchHandler(this) { // Pass the activity
                        @Override
                        public void onTouchEvent(MotionEvent event) {
                                super.onTouchEvent(event);

                                // Only the press that starts a touch counts, and none are taken
                                // while paused or after game over.
                                if(event.getAction() == MotionEvent.ACTION_DOWN && !Flags.gameEnded && !Flags.paused){
                                        // A tap places a block only while more than one remains,
                                        // so the last one is never placed. At level 1 with 60
                                        // blocks, 59 taps at distinct points bring the count to 1,
                                        // and the next tap calls gameOver.
                                        if (InicioActivity.this.gameView.remainingBlocks > 1) {
                                                float x = event.getX();
                                                float y = event.getY();
                                                InicioActivity.this.gameView.addBlock(x, y, 0);
                                                InicioActivity.this.updateScoreLabel();
                                        }else{
                                                InicioActivity.this.gameOver();
                                        }
                                }
                        }

                        @Override
                        public void onSwipeLeft(MotionEvent event){
                                super.onSwipeLeft(event);
                        }

                        @Override
                        public void onSwipeRight(MotionEvent event){
                                super.onSwipeRight(event);
                        }

                        @Override
                        public void onSwipeUp(MotionEvent event){
                                super.onSwipeUp(event);
                        }

                        @Override
                        public void onSwipeDown(MotionEvent event){
                                super.onSwipeDown(event);
                        }

                        @Override
                        public void onDoubleTap(MotionEvent event){
                                super.onDoubleTap(event);
                        }

                        @Override
                        public void onLongPress(MotionEvent event){
                                super.onLongPress(event);
                        }
                };

                this.gameView.setOnTouchListener(touchHandler);
                // vNivel above 1 is only written by GameView's level-up. In that case the
                // next-level sound plays and the ganador string is shown with the level number.
                if(settings.getInt("vNivel", 0)>1) {
                        playNextLevelSound();
                        instructionsView.setText(getResources().getString(R.string.ganador) + " " + settings.getInt("vNivel", 0));
                }
                // From level 4 on, the msgCalPreg dialog appears while vCalifica is "0", as
                // MainActivity seeds it, or absent. Either answer stores "1", which stops further
                // prompts.
                if(settings.getInt("vNivel", 0)>3) {
                        if(settings.getString("vCalifica", "").equals("0") || settings.getString("vCalifica", "").equals("")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(InicioActivity.this);
                                builder.setTitle("CatchMe");
                                builder.setMessage(getResources().getString(R.string.msgCalPreg));
                                // The positive answer also opens a store page in an external app
                                // through ACTION_VIEW.
                                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("vCalifica", "1");
                                                editor.apply();
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCalSi), Toast.LENGTH_LONG).show();
                                                String url = "https://play.google.com/store/apps/details?id=com.example.catchme";
                                                Intent icalificar = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                startActivity(icalificar);
                                        }
                                });
                                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = settings.edit();
                                                editor.putString("vCalifica", "1");
                                                editor.apply();
                                        }
                                });
                                builder.show();
                        }
                }

                // Start Button
                this.startButton = findViewById(R.id.btnIniciar);
                // Each click starts a new 3 s countdown ticking every second.
                // StartCountdown.onFinish is what attaches the game view.
                this.startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                instructionsView.setText(getResources().getString(R.string.instrucciones));
                                startTimer = new StartCountdown(3000, 1000);
                                startTimer.start();
                        }
                });

                // Pause
                this.pauseButton = findViewById(R.id.btnPause);
                // Toggles the static paused flag, which RenderThread checks before requesting each
                // redraw and the touch handler checks before placing blocks. The icon is swapped
                // to match.
                this.pauseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                playMenuSound();
                                if (!Flags.paused) {
                                        Flags.paused = true;
                                        pauseButton.setBackgroundResource(R.drawable.right);
                                } else {
                                        Flags.paused = false;
                                        pauseButton.setBackgroundResource(R.drawable.pause);
                                }
                        }
                });

                // Music
                this.musicButton = findViewById(R.id.btnMusicON);
                // Flags.musicOn is static and outlives this activity, so the icon is brought in
                // line with it on creation.
                if (!Flags.musicOn) {
                        this.musicButton.setBackgroundResource(R.drawable.musicoff);
                }
                this.musicButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                playMenuSound();
                                // Turning music on builds a fresh looping player. Turning it off
                                // stops the current one, and onResume then leaves it off.
                                if (!Flags.musicOn) {
                                        Flags.musicOn = true;
                                        // Turn the music on
                                        playTrackMusic();
                                        musicButton.setBackgroundResource(R.drawable.musicon);
                                } else {
                                        Flags.musicOn = false;
                                        trackPlayer.stop();
                                        musicButton.setBackgroundResource(R.drawable.musicoff);
                                }
                        }
                });

                // Vibrate
                this.vibrateButton = findViewById(R.id.btnVibrateON);
                // vibrateOn is read by GameView.onDraw on each frame that has a hit.
                this.vibrateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                playMenuSound();
                                if (!Flags.vibrateOn) {
                                        Flags.vibrateOn = true;
                                        vibrateButton.setBackgroundResource(R.drawable.target);
                                } else {
                                        Flags.vibrateOn = false;
                                        vibrateButton.setBackgroundResource(R.drawable.targetoff);
                                }
                        }
                });

                // Donar
                this.donateButton = findViewById(R.id.btnDonar);
                // Opens the donation URL in an external app through ACTION_VIEW.
                this.donateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                playMenuSound();
                                String url = "https://www.paypal.me/example";
                                Intent idonar = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(idonar);
                        }
                });

                // Compartir
                this.shareButton = findViewById(R.id.btnCompartir);
                // Sends plain text through a chooser, so the user picks the receiving app.
                this.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                playMenuSound();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, "Te recomiendo CatchMe, es un juego genial, Android: https://play.google.com/store/apps/details?id=com.example.catchme IOS: https://apps.apple.com/app/idAPP_STORE_ID");
                                startActivity(Intent.createChooser(share, "Share with"));
                        }
                });

                // Nuevo juego
                this.restartButton = findViewById(R.id.btnReinicio);
                // Restart sets only vNivel back to 1, leaving vPuntos and vPuntosMejor as they
                // are, then replaces this activity with a fresh instance.
                this.restartButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                playMenuSound();
                                resetLevel();
                                finish();
                                Intent regresar = new Intent(InicioActivity.this, InicioActivity.class);
                                startActivity(regresar);
                        }
                });

        }

        // GAME OVER
        public void gameOver(){
                // Marks the game ended so further taps are ignored, and stores vPuntos as
                // vPuntosMejor when it is higher. Example: vPuntos 120 against vPuntosMejor 90
                // stores 120 and shows the newScore toast. It then plays the sounds, sets vNivel
                // back to 1 and replaces this activity, and vPuntos itself is not cleared.
                SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                Flags.gameEnded = true;
                if(settings.getInt("vPuntos", 0)>settings.getInt("vPuntosMejor", 0)){
                        editor.putInt("vPuntosMejor", settings.getInt("vPuntos", 0));
                        editor.apply();
                        playBestScoreSound();
                        Toast toast = Toast.makeText(getApplicationContext(), R.string.newScore, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 220);
                        toast.show();
                }
                playGameOverSound();
                // reiniciar el nivel
                resetLevel();
                Toast toast = Toast.makeText(getApplicationContext(), R.string.game_over, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 50, 220);
                toast.show();
                finish();
                Intent pantalla1 = new Intent(InicioActivity.this, InicioActivity.class);
                startActivity(pantalla1);
                // This runs on the finishing instance, so it updates the label of the screen that
                // is going away.
                updateScoreLabel();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                // Every destruction of this activity, not only game over, puts vNivel back to 1.
                resetLevel();
                if (trackPlayer != null) {
                        trackPlayer.stop();
                }
        }

        @Override
        protected void onPause() {
                super.onPause();
                // The track is stopped here and, with music on, a new player is created in
                // onResume, so the music restarts from the beginning.
                if (trackPlayer != null) {
                        trackPlayer.stop();
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                applyFullscreen();
                // Music restarts only when the flag is on. playTrackMusic releases the player
                // stopped in onPause and builds a new one.
                if (Flags.musicOn) {
                        playTrackMusic();
                }
        }

        /**
         * Countdown shown in the instructions view. Each tick hides the start button and shows the
         * current number, and onFinish starts the game.
         */
        public class StartCountdown extends CountDownTimer{
                /**
                 * The next number to display. onTick shows it and then lowers it by one, so the
                 * display counts down from 3.
                 */
                private int num = 3;
                public StartCountdown(long millisInFuture, long countDownInterval) {
                        super(millisInFuture, countDownInterval);
                }

                @Override
                public void onFinish() {
                        InicioActivity.this.instructionsView.setVisibility(View.INVISIBLE);
                        InicioActivity.this.customViewLayout = findViewById(R.id.customViewLayout);
                        // Attaching gameView makes the window create its surface afterwards, which
                        // sets up the level and starts the render loop; the label is written again
                        // once the surface is there, so it shows the level's blocks.
                        InicioActivity.this.customViewLayout.addView(gameView);
                        updateScoreLabel();
                        gameView.getHolder().addCallback(new SurfaceHolder.Callback() {
                                @Override
                                public void surfaceCreated(SurfaceHolder holder) {}

                                @Override
                                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                                        updateScoreLabel();
                                }

                                @Override
                                public void surfaceDestroyed(SurfaceHolder holder) {}
                        });
                }

                @Override
                public void onTick(long millisUntilFinished) {
                        InicioActivity.this.startButton.setVisibility(View.INVISIBLE);
                        InicioActivity.this.instructionsView.setTextSize(200);
                        InicioActivity.this.instructionsView.setText(""+ this.num);
                        num--;
                }
        }

        /**
         * Static switches shared by the whole process. paused is read by RenderThread on its own
         * thread and by the touch handler, vibrateOn by GameView, gameEnded by the touch handler,
         * and the two ad flags gate the banner and interstitial in onCreate. None of them is
         * saved, so each starts at its initializer whenever the process starts again.
         */
        public static class Flags {
                public static boolean musicOn = true;
                public static boolean gameEnded = false;
                public static boolean paused = false;
                public static boolean vibrateOn = true;
                public static boolean adsEnabled = true;
                public static boolean bannerEnabled = true;
        }

        // AUDIO
        public void playGameOverSound() {
                // paused is set around the sound and is always false afterwards, whatever it was
                // before the call.
                Flags.paused = true;
                try {
                        if (effectPlayer != null) {
                                effectPlayer.release();
                        }
                        // Each effect releases the previous one and creates a new player, so only one
                        // effect sounds at a time. Exceptions are swallowed, so a sound that fails
                        // to load does not interrupt the game.
                        effectPlayer = MediaPlayer.create(getApplicationContext(), R.raw.game_over);
                        effectPlayer.start();
                } catch (Exception e) {
                }
                Flags.paused = false;
        }

        // sonido de boton de menu
        public void playMenuSound(){
                // Same pattern as the other effect helpers: release the current effect player,
                // then create and start the menus sound.
                try {
                        if (effectPlayer != null) {
                                effectPlayer.release();
                        }
                        effectPlayer = MediaPlayer.create(getApplicationContext(), R.raw.menus);
                        effectPlayer.start();
                } catch (Exception e) {
                }
        }

        /**
         * Releases any previous track player before making a new looping one, so at most one music
         * track plays at a time.
         */
        public void playTrackMusic(){
                try {
                        if (trackPlayer != null) {
                                trackPlayer.release();
                        }
                        trackPlayer = MediaPlayer.create(getApplicationContext(), R.raw.track);
                        trackPlayer.setLooping(true);
                        trackPlayer.start();
                } catch (Exception e) {
                }
        }

        /**
         * Plays next_level on a fresh effect player, cutting off any effect still sounding.
         */
        public void playNextLevelSound(){
                try {
                        if (effectPlayer != null) {
                                effectPlayer.release();
                        }
                        effectPlayer = MediaPlayer.create(getApplicationContext(), R.raw.next_level);
                        effectPlayer.start();
                } catch (Exception e) {
                }
        }

        /**
         * Plays mejor_puntuacion on the shared effect player, replacing whatever effect was there.
         */
        public void playBestScoreSound(){
                try {
                        if (effectPlayer != null) {
                                effectPlayer.release();
                        }
                        effectPlayer = MediaPlayer.create(getApplicationContext(), R.raw.mejor_puntuacion);
                        effectPlayer.start();
                } catch (Exception e) {
                }
        }

        /**
         * Writes the same value as GameView.resetLevel: vNivel = 1 in "datos", applied to memory
         * at once.
         */
        public void resetLevel(){
                SharedPreferences settings = getSharedPreferences("datos", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("vNivel", 1);
                editor.apply();
        }
}
