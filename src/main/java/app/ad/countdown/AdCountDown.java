/*
 * Runs a countdown that can be paused, on the main looper. start and resume set endTime from
 * millisLeft and run tick at once. tick then reposts itself until the end time passes, and at that
 * point it sets finished and calls onFinish. pause saves the remaining time so that resume can
 * rebuild endTime from the current clock, which means time spent paused does not count. cancel
 * clears every flag and any pending tick. start always cancels first, so only one chain of ticks
 * is ever pending.
 */
package app.ad.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused and resumed: onTick with the time left at the
 * start and at each interval, then onFinish once. A finished countdown counts as running until it
 * is cancelled.
 */
public abstract class AdCountDown {

    public final long millisInFuture;
    public final long countDownInterval;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long millisLeft;
    public long endTime;
    public boolean running;
    public boolean paused;
    public boolean finished;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The time left is read from the elapsed clock on every tick, so a post that runs late
            // does not make the countdown drift.
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                finished = true;
                onFinish();
                return;
            }
            onTick(left);
            // The delay is capped at the time left. For example, with a 1000 ms interval and 300
            // ms left, the next post comes after 300 ms, so the last tick falls on the end time.
            handler.postDelayed(this, Math.min(countDownInterval, left));
        }
    };

    public AdCountDown(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        cancel();
        millisLeft = millisInFuture;
        run();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
        finished = false;
    }

    /**
     * Keeps the time left; only a running countdown that has not finished pauses.
     */
    public void pause() {
        // A finished countdown still has running set to true. The finished check stops pause from
        // turning it into a paused one, which resume would then finish a second time.
        if (running && !finished) {
            handler.removeCallbacks(tick);
            millisLeft = endTime - SystemClock.elapsedRealtime();
            running = false;
            paused = true;
        }
    }

    /**
     * Goes on from where pause stopped; does nothing unless paused.
     */
    public void resume() {
        if (paused) {
            paused = false;
            run();
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void run() {
        running = true;
        endTime = SystemClock.elapsedRealtime() + millisLeft;
        tick.run();
    }
}
