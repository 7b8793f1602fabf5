/*
 * Holds one slot's counters as public ints; StatsStore saves and loads each field under a key made
 * of the slot and the field name.
 */
package app.stats.data;

/**
 * One ad slot's counters, kept across runs by StatsStore.
 */
public class StatsRecord {
    public int displayCount;
    public int clickCount;
    public int downloadStartCount;
    public int downloadSuccessCount;
    public int installCount;
    public int openCount;
    public int submitCount;
}
