package com.g.account.model;

import java.util.ArrayList;

public class AdEntityBatch {
    public int adCount = 0;

    /**
     * Stays null until assigned, and adCount is not derived from it.
     */
    public ArrayList<BatchItem> ads = null;
}
