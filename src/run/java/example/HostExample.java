/*
 * Drives the SDK end to end in one Robolectric test. It initialises ToSdk, waits for the server
 * settings, loads a video ad and opens the coin video screen, then loads two download ads and
 * opens the coin download wall. Every listener's calls collect in heard, and print writes each
 * step followed by the calls heard since the step before. The steps depend on order: settings
 * before loading, ads and registrations before each screen starts, and download before install
 * before open.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import app.ad.callback.AdCallbackRegistry;
import app.ad.callback.AdEventDispatcher;
import app.ad.callback.AdRegistration;
import app.ad.load.AdLoader;
import app.coin.download.CoinDownloadFragment;
import app.sdk.core.manager.coin.CoinManager;
import com.g.ad.manager.AdManager;
import com.g.ad.manager.StyleAdEntity;
import com.sdk.res.R;
import com.to.tosdk.SdkTest;
import com.to.tosdk.ToSdk;
import com.to.tosdk.activity.view.ToCoinDownloadAdActivity;
import com.to.tosdk.activity.view.ToCoinVideoAdActivity;
import com.to.tosdk.ad.AdLoadCallback;
import com.to.tosdk.ad.activity.ActivityAd;
import com.to.tosdk.ad.feed.NativeAd;
import com.to.tosdk.ad.video.VideoAds;
import com.to.tosdk.event.AdEventListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import sdk.impl.core.ad.model.ActivityAdImpl;

/**
 * A host app using the SDK under Robolectric, against the SDK's server stand-in: it opens the coin
 * video and the coin download wall, takes the wall's first app through download, install, open
 * and the coin claims, and prints what its listeners hear. Run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample extends SdkTest {
    /**
     * Index into heard of the first call not yet printed; print moves it forward.
     */
    int printed;

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's shadow application reports a permission as denied until it is granted
        // here.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ToSdk.init(host.getApplication(), "example", true, false);
        // recorder returns a listener whose calls end up in heard, which print and the waits below
        // read.
        AdEventDispatcher.listeners.add(recorder(AdEventListener.class));

        // The coin video: an ad from loadActivityAd, its listener registered, 50 coins to claim.
        List<ActivityAd> video = new ArrayList<>();
        // AdRequest reads its config id from AdConfigRegistry when it is built, so the test waits
        // for the settings to be applied before asking for an ad.
        waitFor(() -> !core.AdConfigRegistry.configuredAds.isEmpty());
        ToSdk.loadActivityAd(new AdLoadCallback<ActivityAd>() {
            public void onLoaded(ActivityAd ad) { video.add(ad); }
            public void onError(String reason) { System.out.println("no video ad: " + reason); }
        });
        waitFor(() -> video.size() == 1);
        // The coin video screen takes its ad from this static field, so it is set before the
        // activity starts.
        ToCoinVideoAdActivity.currentAd = video.get(0);
        AdCallbackRegistry.Holder.INSTANCE.register(new AdRegistration<>(video.get(0), recorder(ActivityAd.ActivityAdShowListener.class)));
        // Extras: the coin amounts as an integer list (a single 50 here) and whether the coins are
        // committed.
        host.startActivity(new Intent(host, ToCoinVideoAdActivity.class)
                .putIntegerArrayListExtra("intent_key_coin_count", new ArrayList<>(List.of(50)))
                .putExtra("intent_key_need_commit_coin", true));
        // Under Robolectric, startActivity only records the intent. Building the activity from
        // getNextStartedActivity is what creates it and takes it to the resumed state.
        Robolectric.buildActivity(ToCoinVideoAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        print("coin video open on " + video.get(0).getTitle());

        // The coin download wall: two download ads, each with its listener, coins 10, 20 and 30.
        List<NativeAd> wallAds = new ArrayList<>();
        AdLoader.loadAd(4, new AdLoader.LoadListener() {
            public void onLoaded(AdManager manager, List<StyleAdEntity> results) {
                // Each entity is wrapped with its manager as an ActivityAdImpl so that it can
                // serve as a NativeAd on the wall.
                for (StyleAdEntity entity : results) wallAds.add(new ActivityAdImpl(manager, entity));
            }
            public void onLoadError(String reason) { System.out.println("no download ads: " + reason); }
        }, 2);
        waitFor(() -> wallAds.size() == 2);
        for (NativeAd ad : wallAds) {
            // Registered before the wall opens, so the coin claims later in the run have a
            // listener to reach.
            CoinManager.Holder.INSTANCE.register(new AdRegistration<>(ad, recorder(VideoAds.VideoAdListener.class)));
        }
        ToCoinDownloadAdActivity.ads = wallAds;
        host.startActivity(new Intent(host, ToCoinDownloadAdActivity.class)
                .putIntegerArrayListExtra("intent_key_coin_count", new ArrayList<>(List.of(10, 20, 30)))
                .putExtra("intent_key_need_commit_coin", true));
        ToCoinDownloadAdActivity wall = Robolectric.buildActivity(ToCoinDownloadAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        CoinDownloadFragment page = null;
        // The wall holds CoinDownloadFragment pages, and the loop keeps the one with argIndex 0.
        // Every fragment is cast, so a fragment of another type would throw here.
        for (Fragment fragment : wall.getSupportFragmentManager().getFragments()) {
            if (((CoinDownloadFragment) fragment).argIndex == 0) page = (CoinDownloadFragment) fragment;
        }
        print("coin download wall open");

        // The step 1 action on the first page starts the download.
        page.getView().findViewById(R.id.ll_step_1_action).performClick();
        print("download tapped");
        // Finishes the download started above through the page's adHelper.
        finishDownload(page.adHelper);
        print("download done");
        // Installs the first app's package. The test then waits for the first onVideoProgress
        // call, which marks the download coins as claimed.
        install(page.adItem.getPackageName());
        waitFor(() -> heard.stream().anyMatch(call -> call.startsWith("onVideoProgress")));
        print("app installed and opened, download coins claimed");
        // Moves the main looper's clock on by one second so that delayed main-thread work runs
        // before step 2 is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.getView().findViewById(R.id.ll_step_2_action).performClick();
        // A second onVideoProgress call marks the coins for opening the app as claimed.
        waitFor(() -> heard.stream().filter(call -> call.startsWith("onVideoProgress")).count() == 2);
        print("open tapped, open coins claimed");
    }

    void print(String step) {
        System.out.println(step);
        // Prints only the calls heard since the last print, moving printed forward so that no call
        // is printed twice.
        for (; printed < heard.size(); printed++) {
            System.out.println("  listener <- " + heard.get(printed));
        }
    }
}
