/*
 * Runs the bouncing-ball level on a SurfaceView. surfaceCreated reads vNivel from the "datos"
 * preferences, derives the block budget and ball speed from it, places the ball at random and
 * starts a RenderThread that keeps requesting redraws. Each onDraw call is one game step: it
 * bounces the ball off the edges, tests it against every block placed through addBlock, moves it,
 * plays sound and vibration on hits, and ends the level once enough hits land in one frame. Level
 * and points go back into the same preferences InicioActivity reads, and a finished level opens a
 * new InicioActivity.
 */
package galvarex.CatchMe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Starts at zero and is set in surfaceCreated. addBlock lowers it by one for each accepted
         * block, so it counts the blocks the player may still place, and at level end it is the
         * base of the points awarded.
         */
        public int remainingBlocks = 0;
        /**
         * Parallel lists where index i in blockXs, blockYs and blockTypes describes one block, so
         * all three must be appended together, as addBlock does.
         */
        ArrayList<Float> blockXs = new ArrayList<Float>();
        ArrayList<Float> blockYs = new ArrayList<Float>();
        ArrayList<Integer> blockTypes = new ArrayList<Integer>();
        SurfaceHolder holder = getHolder();
        /**
         * Per-frame displacement. Wall bounces set it to plus or minus the current speed, and
         * block hits only flip its sign.
         */
        private float dx, dy;
        private float ballX = 0, ballY = 0;

        private final Paint ballPaint = new Paint();
        private final Paint highlightPaint = new Paint();
        private final Paint blockPaint = new Paint();
        private MediaPlayer bounceSound = null;

        /**
         * Serves as both the circle radius and the offset from ballX/ballY to its centre, so the
         * drawn ball spans ballX to ballX + 2 * ballSize.
         */
        private final int ballSize = 30;
        /**
         * Set to the view size minus ballSize, so the test ballX + ballSize >= maxX fires when the
         * circle's right edge reaches the view edge.
         */
        private int maxX, maxY;
        /**
         * Set when the level-up branch runs, so the frames that keep coming until the surface goes
         * away don't award the level again.
         */
        private boolean levelComplete = false;
        private RenderThread renderThread;
        /**
         * Position of the most recently hit block, which the collision test compares each block
         * against.
         */
        private Float lastHitX = 0f, lastHitY = 0f;
        private final int padding = 20;
        private float speed = 0f;
        private float acceleration = 0f;
        /**
         * Counts hits within the current frame only, because onDraw sets it back to zero at the
         * end of every frame.
         */
        private int hitCount = 0;

        /**
         * Registers itself for surface callbacks, so all setup waits for surfaceCreated, when the
         * view has a size.
         */
        public GameView(Context context){
                super(context);
                setFocusable(true);
                holder.addCallback(this);
        }

        /**
         * Builds an opaque colour with each RGB channel drawn uniformly from 0 to 255. It is used
         * once per surface creation for the block paint.
         */
        public int randomColor(){
                Random rand = new Random();
                int alpha = 255;
                int red = rand.nextInt(256);
                int green = rand.nextInt(256);
                int blue = rand.nextInt(256);
                int color = Color.argb(alpha, red, green, blue);
                return color;
        }

        /**
         * Writes vNivel = 1. apply() updates the in-memory values at once and saves to disk in the
         * background, so a read right after sees the new level.
         */
        public void resetLevel(){
                SharedPreferences settings = getContext().getSharedPreferences("datos", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("vNivel", 1);
                editor.apply();
        }

        /**
         * Appends a block at the given point unless one already sits at exactly the same
         * coordinates. Only an accepted block lowers remainingBlocks, so a second tap on the
         * identical spot costs nothing.
         */
        public void addBlock(float x, float y, int type){
                boolean stuffHere = false;
                for(int j=0; j< this.blockXs.size(); j++){
                        if(this.blockXs.get(j)==x && this.blockYs.get(j)==y){stuffHere = true;}
                }
                if (!stuffHere) {
                        this.blockXs.add(x);
                        this.blockYs.add(y);
                        this.blockTypes.add(type);
                        this.remainingBlocks--;
                }
        }

        /**
         * Buzzes for 50 ms, using VibrationEffect on API 26 and later and the older millisecond
         * overload below that.
         */
        public void vibrate(){
                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                }else{
                        v.vibrate(50);
                }
        }

        @Override
        protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.drawColor(Color.WHITE);
                ballPaint.setColor(Color.RED);

                // chequear colisión con paredes
                if(this.ballX+ballSize>=this.maxX){
                        // Each wall hit sets that axis to the current speed, with the sign
                        // pointing away from the wall, and adds acceleration to speed. Example: a
                        // 1000 px wide view has maxX 970, so this fires once ballX reaches 940,
                        // when the circle's right edge is at 1000.
                        dx = -1*this.speed;
                        this.hitCount++;
                        this.speed = this.speed+acceleration;
                }
                // The left and top tests compare against 0, since ballX and ballY are the top-left
                // corner of the ball's bounding square.
                if(this.ballX<=0){
                        dx = this.speed;
                        this.hitCount++;
                        this.speed = this.speed+acceleration;
                }
                if(this.ballY+ballSize>=this.maxY){
                        dy = -1*this.speed;
                        this.hitCount++;
                        this.speed = this.speed+acceleration;
                }
                if(this.ballY<=0){
                        dy = this.speed;
                        this.hitCount++;
                        this.speed = this.speed+acceleration;
                }

                // Each block is drawn in blockPaint and then tested against the ball. A hit
                // repaints it with the grey highlight on top.
                for(int i=0; i< this.blockXs.size(); i++){
                        // DIBUJAR BLOQUES
                        if(this.blockTypes.get(i)==0){
                                // Only type 0 blocks are painted, as rectangles 40 px wide and
                                // ballSize tall whose top-left corner is the stored touch point.
                                canvas.drawRect(this.blockXs.get(i),
                                        this.blockYs.get(i),
                                        this.blockXs.get(i)+40,
                                        this.blockYs.get(i)+ballSize,
                                        this.blockPaint);
                        }

                        // chequear colisiones
                        if(((this.blockXs.get(i)!= this.lastHitX) && (this.blockYs.get(i)!= this.lastHitY)) &&
                                (((this.ballY+ballSize-Math.round(this.blockYs.get(i)))>=-40) && ((this.ballY + ballSize - Math.round(this.blockYs.get(i))) <= 40) &&
                                        (((this.ballX+ballSize-Math.round(this.blockXs.get(i)))>=-40) && ((this.ballX + ballSize - Math.round(this.blockXs.get(i))) <= 40)))){
                                // The condition above subtracts the block's rounded corner from
                                // the ball centre (ballX + ballSize, ballY + ballSize) and accepts
                                // anything within 40 px either way on both axes. Example: a block
                                // at (500, 300) and a ball at (480, 290) give 10 and 20, so that
                                // is a hit.
                                this.lastHitX = this.blockXs.get(i);
                                this.lastHitY = this.blockYs.get(i);
                                // A hit reverses both axes whatever side was struck, and it speeds
                                // the ball up just as a wall bounce does.
                                dx *= -1;
                                dy *= -1;
                                this.hitCount++;
                                this.speed = this.speed+acceleration;
                                // randomIndex is 0 to 3. A value of 0 leaves the ball where it is,
                                // and 1 to 3 each shift both coordinates by 0 to 19 px in the
                                // directions below.
                                Random generator = new Random();
                                int randomIndex = 0 + generator.nextInt(4);
                                if(randomIndex == 1){
                                        generator = new Random();
                                        this.ballX = this.ballX + generator.nextInt(20)+0;
                                        generator = new Random();
                                        this.ballY = this.ballY + generator.nextInt(20)+0;
                                }
                                if(randomIndex == 2){
                                        generator = new Random();
                                        this.ballX += (generator.nextInt(20)+0)*(-1);
                                        generator = new Random();
                                        this.ballY += (generator.nextInt(20)+0)*(-1);
                                }
                                if(randomIndex == 3){
                                        generator = new Random();
                                        this.ballX = this.ballX + generator.nextInt(20)+0;
                                        generator = new Random();
                                        this.ballY += (generator.nextInt(20)+0)*(-1);
                                }
                                if(randomIndex == 4){
                                        generator = new Random();
                                        this.ballX += (generator.nextInt(20)+0)*(-1);
                                        generator = new Random();
                                        this.ballY = this.ballY + generator.nextInt(20)+0;
                                }
                                // pintar el bloque que choca
                                canvas.drawRect(this.blockXs.get(i),
                                        this.blockYs.get(i),
                                        this.blockXs.get(i)+40,
                                        this.blockYs.get(i)+ballSize,
                                        this.highlightPaint);
                        }
                }
                // actualiza la posición de la bola
                this.ballX += dx;
                this.ballY += dy;
                // Reproducir el sonido de rebote
                if(this.hitCount>=1){
                        // Any hit in this frame plays the bounce sound, and also vibrates when
                        // InicioActivity's vibrateOn flag is set. bounceSound is created in
                        // surfaceCreated, before the render loop starts.
                        bounceSound.start();
                        // vibrar
                        if(InicioActivity.Flags.vibrateOn){
                                this.vibrate();
                        }
                }
                // nivelando
                if(this.hitCount>=3 && !this.levelComplete){
                        // Three or more hits within a single frame finish the level, and
                        // levelComplete keeps this branch from running twice.
                        levelComplete = true;
                        SharedPreferences settings = getContext().getSharedPreferences("datos", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The level is raised first, and apply() updates memory at once, so the
                        // points line reads the new level. Example: finishing level 2 with 10
                        // blocks left stores level 3 and adds 10 * 3 = 30 to vPuntos.
                        editor.putInt("vNivel", settings.getInt("vNivel", 0)+1);
                        editor.apply();
                        editor.putInt("vPuntos", settings.getInt("vPuntos", 0)+(this.remainingBlocks*settings.getInt("vNivel", 0)));
                        editor.apply();
                        Intent pantalla1 = new Intent(this.getContext(), InicioActivity.class);
                        // InicioActivity builds this view with the application context, and
                        // starting an activity from a context that is not an activity needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        pantalla1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(pantalla1);
                }
                // reiniciar el contador de choques
                this.hitCount = 0;
                // dibujar la pelota
                canvas.drawCircle(ballX+ballSize, ballY+ballSize, ballSize, ballPaint);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
                // A SurfaceView skips onDraw by default. Clearing that flag lets the render loop's
                // postInvalidate calls reach onDraw.
                setWillNotDraw(false);
                bounceSound = MediaPlayer.create(this.getContext(), R.raw.rebote);
                SharedPreferences settings = getContext().getSharedPreferences("datos", Context.MODE_PRIVATE);
                // INICIALIZAR NIVEL
                if(settings.getInt("vNivel", 0)==0){
                        // A stored level of 0 means none has been written yet, so it starts at 1.
                        resetLevel();
                }
                // Pintura
                highlightPaint.setColor(Color.GRAY);
                blockPaint.setColor(this.randomColor());
                // bloques
                this.remainingBlocks = 65-(settings.getInt("vNivel", 0)*5);
                // velocidad
                this.speed = 0+(settings.getInt("vNivel", 0)*5);
                // With the two lines above, level 1 gives 60 blocks at speed 5 and level 4 gives
                // 45 blocks at speed 20. From level 13 on the budget is 0 or less, and
                // acceleration then adds 0.05 per bounce.
                this.acceleration = 0.05f;
                // max
                this.maxX = getWidth() - ballSize;
                this.maxY = getHeight() - ballSize;
                // dibujar un lugar al azar
                this.ballX = new Random().nextInt(this.maxX - 0) + 0;
                // Random.nextInt needs a positive bound, so the view must be larger than ballSize
                // on both axes. The start corner falls anywhere in [0, max) on each axis.
                this.ballY = new Random().nextInt(this.maxY - 0) + 0;
                // empezar la velocidad
                dy = dx = this.speed;
                // empezar el bucle del juego
                renderThread = new RenderThread(this);
                // A new thread is made for every created surface, and surfaceDestroyed only stops
                // the old one.
                renderThread.setRunning(true);
                renderThread.start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
                // surfaceCreated starts a new loop and player when the surface comes back
                renderThread.setRunning(false);
                bounceSound.release();
        }
}
