/*
 * Draws a row of four ad tabs above a ViewPager and keeps the two in step. After inflation, four
 * parallel lists hold each tab's container, icon, name and done mark at the same index, and that
 * index is also the page index. setupViewPager links the pager: scrolling slides indicatorView and
 * page selection highlights a tab, while tapping a tab moves the pager. bindAds fills tabs from
 * ads, and showDone reveals a tab's done mark.
 */
package com.to.tosdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ad.util.ImageLoader;

import com.res.sdk.R;
import com.to.tosdk.ad.feed.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdTabLayout extends FrameLayout implements View.OnClickListener {

    public View indicatorView;
    /**
     * onFinishInflate fills each list with four entries, and index i in every list belongs to tab
     * i.
     */
    public List<View> tabContainers = new ArrayList<>();
    public List<ImageView> tabIcons = new ArrayList<>();
    public List<TextView> tabNames = new ArrayList<>();
    public List<View> doneMarks = new ArrayList<>();

    public AdTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until setupViewPager runs. onClick dereferences it, so tabs must not be tapped before
     * the pager is linked.
     */
    public ViewPager viewPager;

    public void setupViewPager(ViewPager pager) {
        viewPager = pager;

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slides the indicator one tab width per page. With a width of 800 and four tabs,
                // position 1 at offset 0.5 gives 800 * 1.5 / 4 = 300 px. The left margin set in
                // onMeasure keeps it centred within the tab.
                indicatorView.setTranslationX(getMeasuredWidth() * (position + positionOffset) / tabContainers.size());
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Highlights the first tab right away, because onPageSelected fires only on later page
        // changes.
        selectTab(0);
    }

    public final void selectTab(int index) {
        for (View view : tabContainers) {
            // Selects only the tab at index; an index outside 0 to 3 clears every tab.
            view.setSelected(tabContainers.indexOf(view) == index);
        }
    }

    public void showDone(int index) {
        // Indices past the last done mark are ignored.
        if (index > doneMarks.size() - 1) {
            return;
        }
        doneMarks.get(index).setVisibility(VISIBLE);
    }

    public void bindAds(List<NativeAd> nativeAds) {
        if (nativeAds == null || nativeAds.size() < 1) {
            return;
        }
        // Shows at most four ads, one per tab. Tabs past count keep whatever visibility they
        // already had.
        int count = Math.min(nativeAds.size(), 4);
        for (int i = 0; i < count; i++) {
            NativeAd ad = nativeAds.get(i);
            new ImageLoader().load(tabIcons.get(i), ad.getImageUrl());
            tabNames.get(i).setText(ad.getDescription());
            tabContainers.get(i).setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tab containers have this listener, so index is 0 to 3 and maps straight to a
        // page.
        int index = tabContainers.indexOf(v);
        viewPager.setCurrentItem(index);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        FrameLayout.inflate(getContext(), R.layout.to_ad_list_tab_layout, this);
        indicatorView = findViewById(R.id.iv_indicator);
        tabContainers.add(findViewById(R.id.fl_ad_1));
        tabContainers.add(findViewById(R.id.fl_ad_2));
        tabContainers.add(findViewById(R.id.fl_ad_3));
        tabContainers.add(findViewById(R.id.fl_ad_4));

        tabIcons.add(findViewById(R.id.iv_ad_icon_1));
        tabIcons.add(findViewById(R.id.iv_ad_icon_2));
        tabIcons.add(findViewById(R.id.iv_ad_icon_3));
        tabIcons.add(findViewById(R.id.iv_ad_icon_4));

        tabNames.add(findViewById(R.id.tv_ad_name_1));
        tabNames.add(findViewById(R.id.tv_ad_name_2));
        tabNames.add(findViewById(R.id.tv_ad_name_3));
        tabNames.add(findViewById(R.id.tv_ad_name_4));

        doneMarks.add(findViewById(R.id.iv_done_1));
        doneMarks.add(findViewById(R.id.iv_done_2));
        doneMarks.add(findViewById(R.id.iv_done_3));
        doneMarks.add(findViewById(R.id.iv_done_4));

        for (View view : tabContainers) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is half of one tab's width: with a width of 800 and four tabs it is 100.
        // Subtracting half of a 40 px indicator gives a margin of 80, which puts the indicator's
        // centre on the first tab's centre. onPageScrolled then shifts it by whole tab widths.
        int cellWidth = getMeasuredWidth() / (tabContainers.size() * 2);
        int indicatorWidth = indicatorView.getMeasuredWidth();
        MarginLayoutParams layoutParams = (MarginLayoutParams) indicatorView.getLayoutParams();
        layoutParams.leftMargin = cellWidth - indicatorWidth / 2;
        indicatorView.requestLayout();
    }
}
