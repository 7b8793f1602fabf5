/*
 * Delivers a finished load's list of ads to the listener stored on its LoadThread. The listener is
 * read when run executes, so if it was cleared before then, nothing is delivered.
 */
package app.ad.load;

import com.g.ad.manager.StyleAdEntity;

import java.util.List;

/**
 * Hands a load's ads to its listener; posted to the main thread.
 */
public class LoadResultRunnable implements Runnable {
    public final AdLoader.LoadThread load;
    public final List<StyleAdEntity> ads;

    public LoadResultRunnable(AdLoader.LoadThread load, List<StyleAdEntity> ads) {
        this.load = load;
        this.ads = ads;
    }

    @Override
    public void run() {
        if (load.listener != null) {
            load.listener.onLoaded(load.adManager, ads);
        }
    }
}
