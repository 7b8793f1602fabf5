/*
 * show only makes the spinner visible; VideoPlayer hides it by looking up R.id.video_loading_view
 * among its own children.
 */
package com.to.tosdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinner over the video while it loads; the VideoPlayer around it hides it once the video plays.
 */
public class VideoLoadingView extends ProgressBar {

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
