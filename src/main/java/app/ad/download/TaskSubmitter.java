/*
 * Submits coin tasks for one ad on a background thread. It picks from the shared cachedTasks list
 * the tasks that match the ad's config type, sends them through the owner's coinClient, records
 * the result and then refreshes the cache. When nothing has been fetched yet, it only logs.
 */
package app.ad.download;

import app.ad.sdk.util.AdLog;
import sdk.impl.core.config.TaskType;
import app.stats.data.StatsRecord;
import app.ad.report.AdReporter;

import com.g.account.model.AdEntityBatch;
import com.g.account.model.LoginState;
import com.g.account.model.ReportParams;
import com.adsdk.ad.model.CoinTask;
import com.g.ad.manager.AdConfig;
import com.g.ad.manager.StyleAdEntity;

import java.util.ArrayList;

public class TaskSubmitter implements Runnable {
    public final DownloadAdTask owner;
    public final StyleAdEntity ad;

    @Override
    public void run() {
        ArrayList<CoinTask> filterTasks = new ArrayList<>();
        if (DownloadAdTask.cachedTasks != null && DownloadAdTask.cachedTasks.size() > 0) {
            for (AdEntityBatch coinTaskType : DownloadAdTask.cachedTasks) {
                for (CoinTask coinTask : coinTaskType.coinTasks) {
                    String configTypeName = "";
                    // Only the video-exit and download-app task types map to a config type name
                    // here.
                    if (coinTask.type == TaskType.VIDEO_EXIT) {

                        configTypeName = AdConfig.AdConfigType.COIN_VIDEO_EXIT.name();
                    }else if(coinTask.type == TaskType.DOWNLOAD_APP) {
                        configTypeName = AdConfig.AdConfigType.COIN_DOWNLOAD_APP_AD.name();
                    }
                    // Status 1 marks a task as eligible; the break takes at most one matching task
                    // per batch, so two batches each holding two matching tasks yield two tasks,
                    // not four.
                    if (coinTask.status == 1 && configTypeName.equals(this.ad.configType.name())) {
                        AdLog.debug("ToSdk", new Object[]{"添加 1条"});
                        filterTasks.add(coinTask);
                        break;
                    }
                }
            }
            ArrayList<ReportParams> repParams = new ArrayList<>();
            LoginState loginInfo = new LoginState();
            int retCode = this.owner.coinClient.submitTasks(this.owner.buildRequest(), filterTasks, loginInfo, repParams);
            AdLog.debug("ToSdk", new Object[]{"上报任务 结果码:", retCode, "总分:", loginInfo.status});
            AdReporter.report(String.valueOf(this.owner.slotId), "SUBMIT_TASKS", retCode, "", null);
            // Only a return of 0 counts as a successful submit in the slot's stats.
            if (retCode == 0) {
                StatsRecord stats = this.owner.statsStore.get(this.owner.slotId);
                if (stats != null) {
                    stats.submitCount++;
                }
                this.owner.statsStore.save(this.owner.slotId);
            }
            // Refreshes cachedTasks after every submit attempt, whatever the result code.
            this.owner.fetchTasks();
            return;
        }
        AdLog.debug("ToSdk", new Object[]{"没有拉到积分任务:"});
    }

    public TaskSubmitter(DownloadAdTask owner, StyleAdEntity ad) {
        this.owner = owner;
        this.ad = ad;
    }
}
