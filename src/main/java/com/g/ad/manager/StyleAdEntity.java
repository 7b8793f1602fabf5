/*
 * Converts a core AdTemplate into a display-ready ad entity. createFromTemplate looks up the
 * numeric template type in STYLE_BY_TEMPLATE to get an AdStyle, then copies the text and link
 * fields. It stores the template's single picture URL only in the field that matches that style.
 * Templates whose type has no mapping produce null. toString prints the common fields, then only
 * the picture field for the style and the URLs for the link type.
 */
package com.g.ad.manager;

import core.AdTemplate;
import core.SdkLog;

import android.util.Log;
import android.util.SparseArray;

import app.util.StringHelper;

/**
 * 通过新style广告
 */
public class StyleAdEntity extends AdEntity {
    
    /**
     * Keys are template types, and several keys share a style. For example, 200 and 232 both give
     * BIG_PIC_AD, and 199, 258, 244 and 187 all give TITLE_AD. A key that is not in the table
     * returns null, which createFromTemplate treats as an unsupported template.
     */
    public static final SparseArray<AdStyle> STYLE_BY_TEMPLATE;
    static {
        STYLE_BY_TEMPLATE = new SparseArray<AdStyle>();
        STYLE_BY_TEMPLATE.put(199, AdStyle.TITLE_AD);
        STYLE_BY_TEMPLATE.put(198, AdStyle.NORMAL_AD);
        STYLE_BY_TEMPLATE.put(200, AdStyle.BIG_PIC_AD);
        STYLE_BY_TEMPLATE.put(201, AdStyle.THREE_PIC_AD);
        STYLE_BY_TEMPLATE.put(210, AdStyle.FULL_SCREEN_AD); 
        STYLE_BY_TEMPLATE.put(232, AdStyle.BIG_PIC_AD);
        STYLE_BY_TEMPLATE.put(238, AdStyle.LARGE_AD);
        STYLE_BY_TEMPLATE.put(185, AdStyle.NORMAL_AD);
        STYLE_BY_TEMPLATE.put(258, AdStyle.TITLE_AD);
        STYLE_BY_TEMPLATE.put(244, AdStyle.TITLE_AD);
        STYLE_BY_TEMPLATE.put(187, AdStyle.TITLE_AD);
    }
    
    /** 广告标识 */
    public String adId;
    /** 广告类型 */
    public AdLinkType adLinkType;
    /** 广告配置标识 */
    public AdConfig.AdConfigType configType;
    /** 广告标题 */
    public String mainTitle;
    /** 广告描述文字 */
    public String subTitle;
    /** 广告按钮文字 */
    public String btnText;
    /** 广告ICON地址 */
    public String iconUrl;
    /**
     * Derived from styleId through STYLE_BY_TEMPLATE, and it decides which picture field
     * createFromTemplate fills.
     */
    public AdStyle adStyle;
    /** h5广告点击跳转地址 */
    public String jumpUrl;
    /** 应用下载地址 */
    public String downloadUrl;
    /** package name */
    public String packageName;
    /**
     * Copied from the template whatever the style, and toString always prints it.
     */
    public String videoUrl;
    /** 三图地址 */
    public String threePicUrl;
    /**  全屏图片地址 */
    public String fullScreenPicUrl;
    /** 大图地址 */
    public String bigPicUrl;
    /**
     * Keeps the raw template type, so templates 200 and 232 stay distinguishable even though both
     * map to BIG_PIC_AD.
     */
    public int styleId;
    /** 物料来源 */
    public int sourceType;    

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringHelper.startBuilder("mAdStyle : [").append(adStyle).append("]\n").toString());
        stringBuilder.append("mStyleId : [" + styleId + "]\n");
        stringBuilder.append("mAdType : [" + adLinkType + "]\n");
        stringBuilder.append("mMainTitle : [" + mainTitle + "]\n");
        stringBuilder.append("mSubTitle :[" + subTitle + "]\n");
        stringBuilder.append("mBtnText : [" + btnText + "]\n");
        stringBuilder.append("mIconUrl : [" + iconUrl + "]\n");

        // Only the style's own picture field is printed, so NORMAL_AD and TITLE_AD print none.
        // LARGE_AD prints bigPicUrl, which is the field createFromTemplate fills for it.
        if (adStyle == AdStyle.BIG_PIC_AD) {
            stringBuilder.append(StringHelper.startBuilder("mBigPicUrl : [").append(bigPicUrl).append("]\n").toString());
        } else if (adStyle == AdStyle.THREE_PIC_AD) {
            stringBuilder.append(StringHelper.startBuilder("mThreePicUrl : [").append(threePicUrl).append("]\n").toString());
        } else if (adStyle == AdStyle.FULL_SCREEN_AD) {
            stringBuilder.append(StringHelper.startBuilder("mFullScreenPicUrl : [").append(fullScreenPicUrl).append("]\n").toString());
        } else if (adStyle == AdStyle.LARGE_AD) {
            stringBuilder.append(StringHelper.startBuilder("mBigPicUrl : [").append(bigPicUrl).append("]\n").toString());
        }

        // Any link type other than APP, including null, prints jumpUrl instead of the package name
        // and download URL.
        if (adLinkType == AdLinkType.APP) {
            stringBuilder.append(StringHelper.startBuilder("mPkgName : [").append(packageName).append("]\n").toString());
            stringBuilder.append(new StringBuilder().append("mDownloadUrl : [").append(downloadUrl).append("]\n").toString());
        } else{
            stringBuilder.append(StringHelper.startBuilder("mJumpUrl : [").append(jumpUrl).append("]\n").toString());
        }
        stringBuilder.append(StringHelper.startBuilder("mVideoUrl : [").append(videoUrl).append("]\n").toString());
        return stringBuilder.toString();
    }

    /**
     * H5，下载类型
     */
    public static enum AdLinkType {
        /** H5广告 */
        H5,
        /** 应用广告 */
        APP
    }
    
    /**
     * 广告类型
     */
    public static enum AdStyle {
        /** 单图 */
        NORMAL_AD,
        /** 双标题 */
        TITLE_AD,
        /** 三图广告 */
        THREE_PIC_AD,
        /** 大图广告 */
        BIG_PIC_AD,
        /** 全屏图片广告 */
        FULL_SCREEN_AD,
        /** 大幅广告 */
        LARGE_AD,
    }
    
    /**
     * 基于广告模版生成
     */
    public static StyleAdEntity createFromTemplate(AdTemplate tmp, AdConfig.AdConfigType configType) {
        if (tmp == null) {
            return null;
        }
        
        // An unmapped template type is logged as an error and yields null, just like a null
        // template, so callers must handle null.
        if (STYLE_BY_TEMPLATE.get(tmp.templateType) == null) {
            //unknown ad style
            SdkLog.log(Log.ERROR, "StyleAdEntity", StringHelper.startBuilder("[templateType : ").append(tmp.templateType).append("] no style index").toString());
            return null;
        }
        
        StyleAdEntity entity = new StyleAdEntity();
        // Only linkType 2 becomes APP; any other value, such as 0 or 1, falls back to H5.
        entity.adLinkType = (tmp.linkType == 2) ? AdLinkType.APP: AdLinkType.H5;
        entity.styleId = tmp.templateType;
        entity.adId = tmp.adId;
        // This is non-null here because the check above already rejected unmapped types.
        entity.adStyle = STYLE_BY_TEMPLATE.get(entity.styleId);
        entity.mainTitle = tmp.mainTitle;
        entity.subTitle = tmp.subTitle;
        entity.btnText = tmp.btnText;
        entity.iconUrl = tmp.iconUrl;
        entity.jumpUrl = tmp.jumpUrl;
        entity.downloadUrl = tmp.downloadUrl;
        entity.videoUrl = tmp.videoUrl;
        entity.packageName = tmp.packageName;
        entity.configType = configType;
        // The template carries one picUrl, and at most one field receives it. For example,
        // template 238 maps to LARGE_AD and fills bigPicUrl, while NORMAL_AD and TITLE_AD discard
        // the URL.
        if ((entity.adStyle == AdStyle.BIG_PIC_AD) || (entity.adStyle == AdStyle.LARGE_AD)) {
            entity.bigPicUrl = tmp.picUrl;
        } else if (entity.adStyle == AdStyle.THREE_PIC_AD) {
            entity.threePicUrl = tmp.picUrl;
        }  else if (entity.adStyle == AdStyle.FULL_SCREEN_AD) {
            entity.fullScreenPicUrl = tmp.picUrl;
        } 
        return entity;
    }
 
}
