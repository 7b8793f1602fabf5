/*
 * Puts a VideoView, created in code, across the whole frame and listens to its preparation and
 * completion itself. setDataSource clears completed and starts playback. pause records the
 * position only while the video is playing, and resume seeks back to that position unless the end
 * was reached, so a pause has to come first for the saved position to be current. release stops
 * playback, and isCompleted reports whether onCompletion has run since the last source was set.
 */
package com.to.tosdk.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ad.res.R;

import sdk.impl.core.ui.base.BaseActivity;

/**
 * The coin video's player: plays its source once, keeps the position across pause and resume, and
 * hides its loading view once the video is ready. A tap on it is a tap on the screen's ad area.
 */
public class VideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {

    public VideoView videoView;
    public VideoListener videoListener;
    /**
     * Set only by onCompletion and cleared by setDataSource. resume checks it so that a finished
     * video does not start again from the saved position.
     */
    public boolean completed;
    /**
     * Milliseconds from getCurrentPosition at the last pause that found the video playing. It is 0
     * until then.
     */
    public int position;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        setOnClickListener(this);
    }

    public void setDataSource(String url) {
        completed = false;
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void pause() {
        if (videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void resume() {
        if (!completed && !videoView.isPlaying()) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    public void release() {
        videoView.stopPlayback();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // findViewById searches only this frame and its descendants, so the spinner must be a
        // child of this player. When no view has that id, nothing is hidden.
        View loading = findViewById(R.id.video_loading_view);
        if (loading != null) {
            loading.setVisibility(GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
    }

    @Override
    public void onClick(View v) {
        ((BaseActivity) getContext()).onAdAreaClick();
    }

    public interface VideoListener {
    }
}
