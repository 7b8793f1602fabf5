/*
 * Holds one task from getTasks; toString gives text such as "type:3 status:1" for logs.
 */
package com.adsdk.ad.model;

/**
 * A coin task of the account: its type (TaskType.VIDEO_EXIT, TaskType.DOWNLOAD_APP) and status
 * (1 to do, 2 done).
 */
public class CoinTask {
    public int type;
    public int status;

    @Override
    public String toString() {
        return "type:" + type + " status:" + status;
    }
}
