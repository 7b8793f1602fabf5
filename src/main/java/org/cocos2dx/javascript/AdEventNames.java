/*
 * Holds the Umeng app key and the analytics event IDs for banner, video and interstitial ads;
 * VideoAdManager passes the video IDs to UmengOnEvent with the ad source as the second argument.
 */
package org.cocos2dx.javascript;

class AdEventNames {
    static String umengAppKey = "YOUR_UMENG_APP_KEY";
    static String bannerAskEvent = "AD_Banner_ask";
    static String bannerShowEvent = "AD_Banner_show";
    static String bannerClickEvent = "AD_Banner_click";
    static String videoFailEvent = "vedio_fail"; //错词请勿修复
    static String videoShowEvent = "AD_Video_show";
    static String videoAskEvent = "AD_Video_ask";
    static String videoClickEvent = "AD_Video_click";
    static String videoOverEvent = "AD_Video_over";
    static String intersAskEvent = "AD_Inters_ask";
    static String intersShowEvent = "AD_Inters_show";
    static String intersClickEvent = "AD_Inters_click";
}
