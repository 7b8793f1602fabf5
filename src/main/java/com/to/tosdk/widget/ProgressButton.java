/*
 * Extends the platform's horizontal ProgressBar style, passed as the default style resource with
 * no theme attribute, so the bar draws flat and horizontal.
 */
package com.to.tosdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A download's progress in place of its button, 0 to 100.
 */
public class ProgressButton extends ProgressBar {

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }
}
