/*
 * Requests ads for each position through AdCore.post, converts each JSON entry into an AdTemplate
 * and then into a StyleAdEntity, and sends ad events to AdReporter with a CORE_ prefix. Display
 * and click go straight to report. The four app lifecycle events go through reportOnce, which
 * checks the link type, the apk and the install state, and then records the action per entity so
 * that a repeat is refused. Recorded actions stay until clearAdEntity drops the entity.
 */
package core;

import android.text.TextUtils;
import android.util.Log;

import app.ad.report.AdReporter;
import app.ad.util.AdUtil;

import com.adcore.AdCore;
import com.adcore.SdkContext;
import com.g.ad.manager.AdConfig;
import com.g.ad.manager.AdEntity;
import com.g.ad.manager.AdOperationResult;
import com.g.ad.manager.StyleAdEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches ads from the SDK's server and reports what happens to them there. The download,
 * install and activation reports of an ad are each sent once; clearAdEntity forgets them.
 */
public class AdManagerCore {
    private static final String TAG = "AdManagerCore";

    /**
     * Keyed by object identity, not equals, so two entity objects for the same ad keep separate
     * sets. It is read and written only under this object's lock, which reportOnce and
     * clearAdEntity both take.
     */
    public final Map<AdEntity, Set<String>> reported = new IdentityHashMap<AdEntity, Set<String>>();

    /**
     * Asks the server for each request's ads (AD_NUM of them, 1 if unset) within the timeout. A
     * position the server could not answer is left out of the result.
     */
    public HashMap<AdConfig, List<StyleAdEntity>> getMultPositionAd(List<AdRequest> requests, long timeoutMillis) {
        HashMap<AdConfig, List<StyleAdEntity>> result = new HashMap<AdConfig, List<StyleAdEntity>>();
        for (AdRequest request : requests) {
            try {
                AdConfig.AdConfigType type = request.config.getType();
                // Requests run one after another, each given the full timeout, so two positions
                // can take up to twice the timeout. The count sent comes from the AD_NUM param,
                // which defaults to 1.
                String reply = AdCore.post("/ads", (int) timeoutMillis, "type", type.name(), "configId", request.configId,
                        "count", String.valueOf(request.config.params.getInt(AdConfig.RequestParam.AD_NUM.name(), 1)));
                // A reply that is not JSON or has no ads array throws, and the catch drops only
                // this position.
                JSONArray ads = new JSONObject(reply).getJSONArray("ads");
                List<StyleAdEntity> list = new ArrayList<StyleAdEntity>();
                for (int i = 0; i < ads.length(); i++) {
                    // Entries for which createFromTemplate returns null are dropped. The list can
                    // therefore be shorter than the count asked for, or empty, and it is still put
                    // in the result.
                    StyleAdEntity entity = StyleAdEntity.createFromTemplate(toTemplate(ads.getJSONObject(i)), type);
                    if (entity != null) {
                        list.add(entity);
                    }
                }
                result.put(request.config, list);
            } catch (Exception e) {
                // Any failure is only logged, and only when SdkLog.debug is on. The loop carries
                // on with the next request.
                SdkLog.log(Log.ERROR, TAG, "getMultPositionAd " + request.config + ": " + e);
            }
        }
        return result;
    }

    /**
     * Missing keys take the defaults of optInt and optString instead of failing, so a partial
     * entry still yields a template.
     */
    public static AdTemplate toTemplate(JSONObject json) {
        AdTemplate template = new AdTemplate();
        template.templateType = json.optInt("templateType");
        template.linkType = json.optInt("linkType");
        template.adId = json.optString("adId");
        template.mainTitle = json.optString("mainTitle");
        template.subTitle = json.optString("subTitle");
        template.btnText = json.optString("btnText");
        template.iconUrl = json.optString("iconUrl");
        template.jumpUrl = json.optString("jumpUrl");
        template.downloadUrl = json.optString("downloadUrl");
        template.videoUrl = json.optString("videoUrl");
        template.packageName = json.optString("packageName");
        template.picUrl = json.optString("picUrl");
        return template;
    }

    public synchronized void clearAdEntity(AdEntity adEntity) {
        reported.remove(adEntity);
    }

    public void onAdDisplay(AdEntity adEntity) {
        report(adEntity, "AD_DISPLAY");
    }

    public void onAdClick(AdEntity adEntity) {
        report(adEntity, "AD_CLICK");
    }

    public AdOperationResult onAdAppDownloadStart(AdEntity adEntity) {
        // A download start has no apk to check yet and does not need the app to be installed.
        return reportOnce(adEntity, "AD_APP_DOWNLOAD_START", null, false);
    }

    public AdOperationResult onAdAppDownloadSucceed(AdEntity adEntity, String appPath) {
        // A null path is replaced by a non-null one so that the file check in reportOnce still
        // runs instead of being skipped.
        return reportOnce(adEntity, "AD_APP_DOWNLOAD_SUCCEED", appPath == null ? "" : appPath, false);
    }

    public AdOperationResult onAdAppInstall(AdEntity adEntity) {
        // Install and activation skip the file check but both need the package to be installed.
        return reportOnce(adEntity, "AD_APP_INSTALLED", null, true);
    }

    public AdOperationResult onAdAppActive(AdEntity adEntity) {
        return reportOnce(adEntity, "AD_APP_ACTIVE", null, true);
    }

    /**
     * An H5 ad has no app to download, install or activate. Otherwise the apk at apkPath (when
     * given) must exist and, with needsApp, the app must be installed, before a repeat is checked;
     * only a first success is sent.
     */
    public synchronized AdOperationResult reportOnce(AdEntity adEntity, String action, String apkPath, boolean needsApp) {
        // The cast throws ClassCastException for any entity that is not a StyleAdEntity.
        StyleAdEntity ad = (StyleAdEntity) adEntity;
        if (ad.adLinkType != StyleAdEntity.AdLinkType.APP) {
            return AdOperationResult.H5_NOT_DOWN_INSTALL_ACTIVE;
        }
        if (apkPath != null && !new File(apkPath).exists()) {
            return AdOperationResult.APP_FILE_NOT_EXIST;
        }
        if (needsApp && !AdUtil.isAppInstalled(SdkContext.getContext(), ad.packageName)) {
            return AdOperationResult.APP_NOT_INSTALL;
        }
        // Every failed check returns before the action is recorded, so a failed attempt can
        // succeed later. For example, an install reported too early gets APP_NOT_INSTALL; once the
        // app is installed the same call gets SUCCEED, and a third call gets REPETITION_REPORT.
        Set<String> actions = reported.get(adEntity);
        if (actions == null) {
            actions = new HashSet<String>();
            reported.put(adEntity, actions);
        }
        if (!actions.add(action)) {
            return AdOperationResult.REPETITION_REPORT;
        }
        report(adEntity, action);
        return AdOperationResult.SUCCEED;
    }

    /**
     * Sends the action with a CORE_ prefix, so onAdClick sends CORE_AD_CLICK. The boolean tells
     * whether the ad has a jump URL. Display and click come here directly and are sent on every
     * call.
     */
    public void report(AdEntity adEntity, String action) {
        StyleAdEntity ad = (StyleAdEntity) adEntity;
        AdReporter.report(ad.packageName, String.valueOf(ad.configType), "CORE_" + action, ad.adId,
                !TextUtils.isEmpty(ad.jumpUrl), null);
    }
}
