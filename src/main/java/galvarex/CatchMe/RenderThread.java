/*
 * Background loop that asks its GameView to redraw about every 8 ms while running is true and the
 * game is not paused. GameView starts it in surfaceCreated and clears running in surfaceDestroyed,
 * and the loop exits at its next check.
 */
package galvarex.CatchMe;

public class RenderThread extends Thread {
        private final GameView gameView;
        private volatile boolean running = false;

        public RenderThread(GameView gameView) {
                this.gameView = gameView;
        }

        public void setRunning(boolean run) {
                running = run;
        }

        @Override
        public void run() {
                long updateDuration;
                long delay = 8;
                long time;
                while (running) {
                        time = System.currentTimeMillis();
                        if (!InicioActivity.Flags.paused){
                                gameView.postInvalidate();
                        }
                        updateDuration = System.currentTimeMillis() - time;
                        // Sleeps only for what is left of the 8 ms after the postInvalidate call.
                        if ((delay - updateDuration) > 0) {
                                try {
                                        Thread.sleep(delay - updateDuration);
                                } catch (Exception e) {}
                        }
                }
        }
}
