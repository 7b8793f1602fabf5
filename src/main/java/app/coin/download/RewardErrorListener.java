/*
 * Logs media player errors for the reward video.
 */
package app.coin.download;

import android.media.MediaPlayer;

import app.ad.sdk.util.AdLog;

import com.to.tosdk.activity.view.ToRewardAdActivity;

public class RewardErrorListener implements MediaPlayer.OnErrorListener {
    public RewardErrorListener(ToRewardAdActivity activity) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AdLog.log("ToSdk", new Object[]{"onError", "what:" + what + " extra:" + extra});
        // Returning false tells MediaPlayer the error was not handled, so any completion listener
        // on the player is called next.
        return false;
    }
}
