/*
 * Handles the reply to the download step's coin claim for a CoinDownloadFragment. When the code is
 * -1, it unregisters the page's ad, shows a toast, sets both step-one labels and marks step one
 * exhausted. Any other reply rewards step 0 with the first amount in coinRewards through
 * CoinManager. A failure resends the same claim through requestCoin, reusing this callback, while
 * step1Retries is above zero.
 */
package app.coin.download;

import app.ad.report.AdAction;
import app.ad.report.ReportCallback;
import app.ad.sdk.util.AdLog;

import base.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a page's download-step coin claim, as the open and try-play claims are
 * answered: code -1 marks the step "领取超额", and a failure is retried once.
 */
public class CoinRewardCallback implements ReportCallback {
    public final CoinDownloadFragment fragment;

    public CoinRewardCallback(CoinDownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String s) {
        try {
            // A reply that is not JSON throws JSONException, which is only printed, so neither
            // branch runs. A reply without a code reads as 0 and counts as a success.
            if (new JSONObject(s).optInt("code") == -1) {
                fragment.coinManager.unregister(fragment.adItem);
                ToastUtil.show("今天金币已领取完，请明天再来");
                fragment.coinStep1Text.setText("领取超额");
                fragment.step1ActionText.setText("领取超额");
                fragment.step1Exhausted = true;
            } else {
                ToastUtil.show(String.format("成功领取%d金币", fragment.coinRewards.get(0)));
                fragment.coinManager.rewardCoins(fragment.adItem, 0, fragment.coinRewards.get(0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdLog.log("test_config", "commit coin onSuccess:" + s);
    }

    @Override
    public void onFailure(String s) {
        AdLog.log("test_config", "commit coin failed:" + s);
        // Each failure uses up one retry before the claim is resent; once step1Retries reaches 0,
        // the user only gets a toast.
        if (fragment.step1Retries > 0) {
            fragment.step1Retries--;
            fragment.requestCoin(fragment.coinRewards.get(0), AdAction.APP_DOWNLOAD, this);
            AdLog.log("test_config", "下载安装重试");
        } else {
            AdLog.log("test_config", "下载安装重试次数用完");
            ToastUtil.show("领取失败，请检查网络");
        }
    }
}
