/*
 * Builds its three children in code, stacked vertically and centred: a fixed icon square, a dark
 * title line and an orange button label. showAd fills them from one StyleAdEntity, with the icon
 * fetched through a new ImageLoader each time. The whole card, not just the button label, is its
 * own click listener, and every tap goes to the hosting BaseActivity.
 */
package com.to.tosdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ad.util.ImageLoader;
import app.ad.util.SdkConfig;

import com.g.ad.manager.StyleAdEntity;

import sdk.impl.core.ui.base.BaseActivity;

/**
 * The ad card in the middle of the reward video screen: icon, title and button text. A tap on it
 * is a tap on the screen's ad area.
 */
public class ToCenterAdView extends LinearLayout implements View.OnClickListener {

    public ImageView iconView;
    public TextView titleView;
    public TextView buttonView;
    public OnAdClickListener onAdClickListener;

    public ToCenterAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setBackgroundColor(0xFFCCCCCC);
        // The square is 64dp converted through SdkConfig.dp2px, so it scales with density. The
        // grey background marks its place before an image is set.
        addView(iconView, new LayoutParams(SdkConfig.dp2px(64), SdkConfig.dp2px(64)));
        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        addView(titleView);
        buttonView = new TextView(context);
        buttonView.setTextColor(0xFF000000);
        buttonView.setBackgroundColor(0xFFFF9800);
        addView(buttonView);
        setOnClickListener(this);
    }

    public void showAd(StyleAdEntity ad) {
        new ImageLoader().load(iconView, ad.iconUrl);
        titleView.setText(ad.mainTitle);
        buttonView.setText(ad.btnText);
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        onAdClickListener = listener;
    }

    /**
     * The cast needs the view to sit in a BaseActivity; in any other context the first tap throws
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((BaseActivity) getContext()).onAdAreaClick();
    }

    public interface OnAdClickListener {
    }
}
