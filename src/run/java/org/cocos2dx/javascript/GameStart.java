/*
 * Drives one rewarded-video round from the script's side under Robolectric. It builds AppActivity
 * and waits until the server's ad positions are registered. It then requests a video, builds the
 * reward activity from the intent the game started, and feeds that activity's VideoView the
 * prepared, completed and closed events by hand. Between steps, print empties what Java queued for
 * the script and the recorded Umeng events, after first flushing the GL thread. The main looper is
 * moved 19 s, past the 18 000 ms length given to the media entry, before completion is fired.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;
import com.adres.ui.R;
import com.to.tosdk.SdkTest;
import com.to.tosdk.activity.view.ToRewardAdActivity;
import core.AdConfigRegistry;
import java.time.Duration;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the game under Robolectric against the SDK's server stand-in, then plays the script's
 * part: it asks for the rewarded video, watches it to its end and closes it. Prints what Java
 * sends the script and each Umeng event. Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class GameStart extends SdkTest {

    @Test
    public void start() throws Exception {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("game started, SDK server " + server.url);
        // Setup alone does not wait for the background settings fetch, so the request is held back
        // until AdConfigRegistry holds the server's positions.
        waitFor(() -> !AdConfigRegistry.configuredAds.isEmpty());

        System.out.println("script: VideoAdManager.requestVideoAd()");
        VideoAdManager.requestVideoAd();
        // The activity that requestVideoAd starts is only recorded by the shadow, not launched, so
        // it is built here from the intent that getNextStartedActivity hands back.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ToRewardAdActivity video = Robolectric.buildActivity(ToRewardAdActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        VideoView view = video.findViewById(R.id.video_view);
        // The media entry is 18000 ms long with no preparation delay, so the player handed to the
        // listener reports a length and is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("ad.mp4"), new ShadowMediaPlayer.MediaInfo(18000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("ad.mp4");
        // Robolectric's VideoView never prepares media itself, so the activity's own prepared
        // listener is called directly with the shadow-backed player.
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        print();

        System.out.println("the video plays to its end");
        // 19 s of looper time runs past the 18 s length, letting any timers the activity posted
        // during playback fire before completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        shadowOf(view).getOnCompletionListener().onCompletion(player);
        // contains only looks, so the line is still queued for the print that follows.
        waitFor(() -> Cocos2dxJavascriptJavaBridge.evaluated.contains("AdCtr.videoSuc()"));
        print();

        System.out.println("the player closes the video");
        // A second of looper time passes before the click, the same pattern the other tests use
        // ahead of every tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        video.findViewById(R.id.top_close_iv).performClick();
        // Closing the video leads to the next ad being loaded, and adLoaded turns true once it has
        // arrived.
        waitFor(() -> VideoAdManager.adLoaded);
        print();
        System.out.println("next video ready: " + VideoAdManager.adLoaded);
    }

    static void print() throws Exception {
        // the script lines wait their turn on the GL thread, behind the tasks that send them
        Cocos2dxActivity.glThread.submit(() -> { }).get();
        // The second empty task waits for lines that the first wave of tasks itself queued onto
        // the GL thread.
        Cocos2dxActivity.glThread.submit(() -> { }).get();
        // poll removes each entry, so every print shows only what arrived since the previous one.
        for (String line; (line = Cocos2dxJavascriptJavaBridge.evaluated.poll()) != null; ) {
            System.out.println("  JS    <- " + line);
        }
        for (String event; (event = ShadowMobclickAgent.events.poll()) != null; ) {
            System.out.println("  Umeng <- " + event);
        }
    }
}
