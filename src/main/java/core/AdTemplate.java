/*
 * A plain holder that AdManagerCore.toTemplate fills from one JSON ad, each field read from the
 * key of the same name.
 */
package core;

/**
 * An ad as the server sends it, before StyleAdEntity.createFromTemplate gives it a style.
 */
public class AdTemplate {
    public int templateType;
    /** 2: app download, otherwise H5 */
    public int linkType;
    public String adId;
    public String mainTitle;
    public String subTitle;
    public String btnText;
    public String iconUrl;
    public String jumpUrl;
    public String downloadUrl;
    public String videoUrl;
    public String packageName;
    public String picUrl;
}
