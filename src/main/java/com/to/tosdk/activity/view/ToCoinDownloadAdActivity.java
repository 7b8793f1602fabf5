/*
 * Page that shows up to four downloadable native ads as tabs with coin rewards. The caller sets
 * the static `ads` list and passes coin counts and a commit flag through the intent. `initView`
 * builds one fragment per ad, binds the tabs and starts a text ticker that repeats every two
 * seconds. `onPageResume` lets fragments that are waiting on an ad click finish that click.
 * `finish` clears the static list, stops the ticker and reports the close.
 */
package com.to.tosdk.activity.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;

import com.sdk.res.R;
import com.to.tosdk.ad.feed.NativeAd;
import com.to.tosdk.ad.video.VideoAds;
import com.to.tosdk.widget.AdTabLayout;

import app.ad.callback.AdRegistration;
import app.sdk.core.manager.coin.CoinManager;
import app.ad.report.AdReporter;
import sdk.impl.core.ui.base.BaseActivity;
import app.coin.download.CoinDownloadFragment;
import app.coin.download.CoinDownloadViewFactory;
import app.ad.util.AdUtil;
import lib.ad.core.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ToCoinDownloadAdActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Static list shared with the launcher, which must fill it before starting the page.
     * `initView` closes the page when it is null, and `finish` resets it.
     */
    public static List<NativeAd> ads;

    public TextSwitcher rewardSwitcher;
    public AdTabLayout tabLayout;
    public ArrayList<Integer> coinCounts;
    public boolean needCommitCoin;

    public CoinPagerAdapter pagerAdapter;
    public Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Builds a masked string from a random prefix and four random digits. The coin total
            // is the sum of the first three coin counts times the ad count. For example, counts
            // 10, 20 and 30 with 2 ads give 120. `coinCounts` must hold at least three entries.
            int prefix = AdUtil.phonePrefixes[AdUtil.randomInt(0, AdUtil.phonePrefixes.length - 1)];
            int digits = AdUtil.randomInt(1000, 9999);
            rewardSwitcher.setText(prefix + "****" + digits + String.format("已获取%d金币", (coinCounts.get(0) + coinCounts.get(1) + coinCounts.get(2)) * ToCoinDownloadAdActivity.ads.size()));
            // The runnable reposts itself every 2000 ms until `finish` removes it from the
            // switcher.
            try{
                rewardSwitcher.postDelayed(this, 2000);
            }catch (Exception e ){

            }

        }
    };
    @Override
    public int getLayoutId() {

        return R.layout.to_activity_coin_download_ad_activtiy;
    }

    @Override
    public void initView() {
        View ivBack = findViewById(R.id.iv_back);
        StatusBarUtil.setup(this, 0, ivBack);
        coinCounts = getIntent().getIntegerArrayListExtra("intent_key_coin_count");
        needCommitCoin = getIntent().getBooleanExtra("intent_key_need_commit_coin", false);
        // Both the static ads and the intent coin list are required. Without either, the page
        // closes before any view is built.
        if (ads == null || coinCounts == null) {
            finish();
            return;
        }

        ViewPager viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupViewPager(viewPager);
        // Each fragment receives the same coin list and commit flag that were read from the
        // intent.
        pagerAdapter = new CoinPagerAdapter(getSupportFragmentManager(), coinCounts, needCommitCoin);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.bindAds(ads);

        rewardSwitcher = findViewById(R.id.tv_random_reward);
        ivBack.setOnClickListener(this);
        Animation in = AnimationUtils.loadAnimation(this, R.anim.to_anim_ad_random_reward_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.to_anim_ad_random_reward_out);
        rewardSwitcher.setInAnimation(in);
        rewardSwitcher.setOutAnimation(out);
        rewardSwitcher.setFactory(new CoinDownloadViewFactory(this));
        try{
            rewardSwitcher.post(ticker);
        }catch (Exception e ){

        }
        AdReporter.report("", String.valueOf(4), "AD_SHOW_COIN_DOWNLOAD_PAGE", "", false, null);
    }

    @Override
    public void onPageResume() {
        // Fragments flagged `awaitingAdClick` get `handleAdClick` when the page returns to the
        // foreground.
        for (CoinDownloadFragment fragment : pagerAdapter.getFragments()) {
            if (fragment.awaitingAdClick) {
                fragment.handleAdClick();
            }
        }
    }

    /**
     * The hardware back key is ignored, so the back icon handled in `onClick` is the on-page way
     * out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        // A later launch must set `ads` again, because the list is cleared here.
        if (ads != null) {
            ads = null;
        }
        if(rewardSwitcher!=null){
            if(ticker!=null){
                rewardSwitcher.removeCallbacks(ticker);
            }
        }
        AdReporter.report("", String.valueOf(4), "AD_CLOSE", "", false, null);
    }

    @Override
    public void onClick(View v) {
        if (AdUtil.isFastClick()) {
            return;
        }
        // Sends `onVideoStart` only for the first non-null ad's registration, skipping null
        // entries. The loop stops after that ad whether or not a registration is found, then the
        // page closes.
        if(v.getId()== R.id.iv_back){
            for(NativeAd adInfo:ads){
                if(adInfo == null){
                    continue;
                }
                AdRegistration<NativeAd, VideoAds.VideoAdListener> registration = CoinManager.Holder.INSTANCE.find(adInfo);
                if (null != registration) {
                    registration.callback.onVideoStart();
                }
                break;
            }
            finish();
        }
    }

    /**
     * Marks the tab at the given position as done.
     */
    public void selectTab(int index) {
        tabLayout.showDone(index);
    }

    private class CoinPagerAdapter extends FragmentPagerAdapter {

        private List<CoinDownloadFragment> fragments;

        public CoinPagerAdapter(FragmentManager fm, ArrayList<Integer> coinCounts, boolean needCommitCoin) {
            super(fm);
            this.fragments = new ArrayList<>();
            // Caps the pages at four. Each fragment gets its index through its arguments, so six
            // ads produce four tabs indexed 0 to 3.
            int adCount = Math.min(ads.size(), 4);
            for (int i = 0; i < adCount; i++) {
                CoinDownloadFragment f = new CoinDownloadFragment();
                Bundle b = new Bundle();
                b.putInt("args_index", i);
                b.putIntegerArrayList("args_coin", coinCounts);
                b.putBoolean("args_need_commit_coin", needCommitCoin);
                f.setArguments(b);
                fragments.add(f);
            }
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public List<CoinDownloadFragment> getFragments() {
            return fragments;
        }
    }

}
