/*
 * Holds an ad count, starting at zero, alongside a coin task list that starts null.
 */
package com.g.account.model;

import com.adsdk.ad.model.CoinTask;

import java.util.ArrayList;

public class AdEntityBatch {
    public int adCount = 0;

    public ArrayList<CoinTask> coinTasks = null;
}
