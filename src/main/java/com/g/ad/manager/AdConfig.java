/*
 * Describes one requested ad position: a type plus a Bundle of parameters keyed by RequestParam
 * names. The Bundle is never null, because a null argument is replaced by an empty Bundle.
 */
package com.g.ad.manager;

import android.os.Bundle;

/**
 * One ad position asked for: its type, and the request's parameters under RequestParam names.
 */
public class AdConfig {

    public enum AdConfigType {
        COIN_DOWNLOAD_APP_AD,
        COIN_DOWNLOAD_GAME_AD,
        COIN_CARD_GIVE,
        COIN_VIDEO_EXIT
    }

    public enum RequestParam {
        /** 请求的广告数 */
        AD_NUM,
        /** 奖励的金币数 */
        COIN_AMOUNT
    }

    public final AdConfigType type;
    public final Bundle params;

    public AdConfig(AdConfigType type, Bundle params) {
        this.type = type;
        this.params = params == null ? new Bundle() : params;
    }

    public AdConfigType getType() {
        return type;
    }

    public int getCoinAmount() {
        // A missing COIN_AMOUNT reads as 0.
        return params.getInt(RequestParam.COIN_AMOUNT.name(), 0);
    }

    @Override
    public String toString() {
        return type + " " + params;
    }
}
