/*
 * Talks to the server's task endpoints for one account. getTasks posts the account, login key and
 * wanted types to /tasks/get and fills batches with lists of CoinTask. submitTasks posts the types
 * of the done tasks to /tasks/submit. Both copy the reply's total into loginState.status and
 * return the reply's code, and any network or JSON error is logged and returned as -1.
 * ServiceManager can create this class, which reports module id 2.
 */
package com.adsdk.ad.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adcore.AdCore;
import com.g.AdManagerBase;
import com.g.account.model.AccountCredentials;
import com.g.account.model.AdEntityBatch;
import com.g.account.model.LoginState;
import com.g.account.model.ReportParams;

import core.SdkLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The account's coin tasks on the SDK's server. Each call returns the server's code, 0 on
 * success, or -1 when the server could not be asked; loginState.status gets the account's coins.
 */
public class CoinClient extends AdManagerBase {

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public int getModuleId() {
        return 2;
    }

    /**
     * One batch per task type; taskTypes null asks for every type.
     */
    public int getTasks(AccountCredentials head, ArrayList<Integer> taskTypes, LoginState loginState,
                        ArrayList<AdEntityBatch> batches) {
        try {
            JSONObject reply = new JSONObject(AdCore.post("/tasks/get", 10000, "account", head.accountId,
                    "loginKey", head.loginKey, "types", taskTypes == null ? "" : TextUtils.join(",", taskTypes)));
            // A missing total reads as 0 and overwrites the status even when the code is not 0.
            loginState.status = reply.optInt("total");
            JSONArray groups = reply.optJSONArray("batches");
            // A reply without batches adds nothing. batches is only appended to, so entries
            // already in the list stay. A malformed task throws out to -1 after earlier batches
            // have already been added.
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONArray tasks = groups.getJSONObject(i).getJSONArray("tasks");
                AdEntityBatch batch = new AdEntityBatch();
                batch.coinTasks = new ArrayList<CoinTask>();
                for (int j = 0; j < tasks.length(); j++) {
                    CoinTask task = new CoinTask();
                    task.type = tasks.getJSONObject(j).getInt("type");
                    task.status = tasks.getJSONObject(j).getInt("status");
                    batch.coinTasks.add(task);
                }
                batches.add(batch);
            }
            // A reply without a code gives -1, the same value as a request that could not be sent.
            return reply.optInt("code", -1);
        } catch (Exception e) {
            SdkLog.log(Log.ERROR, "CoinClient", "getTasks: " + e);
            return -1;
        }
    }

    /**
     * Marks the tasks done on the server.
     */
    public int submitTasks(AccountCredentials head, ArrayList<CoinTask> tasks, LoginState loginState,
                           ArrayList<ReportParams> results) {
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (CoinTask task : tasks) {
            types.add(task.type);
        }
        try {
            JSONObject reply = new JSONObject(AdCore.post("/tasks/submit", 10000, "account", head.accountId,
                    "loginKey", head.loginKey, "types", TextUtils.join(",", types)));
            loginState.status = reply.optInt("total");
            return reply.optInt("code", -1);
        } catch (Exception e) {
            SdkLog.log(Log.ERROR, "CoinClient", "submitTasks: " + e);
            return -1;
        }
    }
}
