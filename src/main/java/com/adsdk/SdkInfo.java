/*
 * Returns a random UUID account id, generating it on the first call and storing it in the
 * to_sdk_account preferences. The method is synchronized, so two first calls in one process cannot
 * create different ids.
 */
package com.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.adcore.SdkContext;

import java.util.UUID;

/**
 * This install's account with the SDK's server: an id made once and kept.
 */
public class SdkInfo {

    public static synchronized String getAccountId() {
        SharedPreferences prefs = SdkContext.getContext().getSharedPreferences("to_sdk_account", Context.MODE_PRIVATE);
        String id = prefs.getString("account_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("account_id", id).apply();
        }
        return id;
    }
}
