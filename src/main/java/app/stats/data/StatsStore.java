/*
 * Caches StatsRecord objects per slot in memory and keeps them in the to_sdk_stats preferences,
 * one int per public field under the key slot_field. get builds a record from preferences on first
 * use and afterwards returns the same cached object. Callers change the counters on that object
 * and call save to write them.
 */
package app.stats.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.adcore.SdkContext;

import java.lang.reflect.Field;

/**
 * The per-slot counters: get reads a slot's record once from the saved ones, save keeps it.
 */
public class StatsStore {

    public static class Holder {
        public static final StatsStore INSTANCE = new StatsStore();
    }

    public final SparseArray<StatsRecord> records = new SparseArray<StatsRecord>();

    public SharedPreferences prefs() {
        return SdkContext.getContext().getSharedPreferences("to_sdk_stats", Context.MODE_PRIVATE);
    }

    public synchronized StatsRecord get(int slot) {
        StatsRecord record = records.get(slot);
        if (record == null) {
            record = new StatsRecord();
            try {
                // Every public field of StatsRecord is read by reflection, so a new int field is
                // stored without any change here. A key missing from preferences starts at 0; for
                // example, slot 3 reads its click count from 3_clickCount.
                for (Field field : StatsRecord.class.getFields()) {
                    field.setInt(record, prefs().getInt(slot + "_" + field.getName(), 0));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            records.put(slot, record);
        }
        return record;
    }

    public synchronized void save(int slot) {
        StatsRecord record = records.get(slot);
        // A slot that get has never fetched has no record in memory to write, so save skips it.
        if (record == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        try {
            for (Field field : StatsRecord.class.getFields()) {
                editor.putInt(slot + "_" + field.getName(), field.getInt(record));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        editor.apply();
    }
}
