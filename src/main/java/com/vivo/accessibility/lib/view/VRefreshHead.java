/*
 * Builds a concrete pull-to-refresh header from the view_refresh_head layout, made of a progress
 * bar and a text line that each state callback updates. Only onRefreshing shows the progress bar;
 * every other state hides it and shows its own prompt text from string resources.
 */
package com.vivo.accessibility.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.accessibility.lib.R;

/**
 * Description: 下拉刷新视图
 */
public class VRefreshHead extends BaseRefreshHead {
    /**
     * Kept for the getString calls in the state callbacks.
     */
    public Context context;
    public ProgressBar loadingView;
    public TextView loadingNotify;

    public VRefreshHead(@NonNull Context context) {
        this(context, null);
    }

    public VRefreshHead(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRefreshHead(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as root attaches the layout to the header, so the returned view is
        // the header itself and the lookups search its new children.
        View view = View.inflate(context, R.layout.view_refresh_head, this);
        loadingView = view.findViewById(R.id.loading_view);
        loadingNotify = view.findViewById(R.id.loading_notify);
    }

    @Override
    public void onPull() {
        loadingView.setVisibility(GONE);
        loadingNotify.setText(context.getString(R.string.swipe_refresh_pull));
    }

    @Override
    public void onPullToEnd() {
        loadingView.setVisibility(GONE);
        loadingNotify.setText(context.getString(R.string.swipe_refresh_pull_end));
    }

    @Override
    public void onRefreshFinish() {
        loadingView.setVisibility(GONE);
        loadingNotify.setText(context.getString(R.string.swipe_refresh_end));
    }

    /**
     * The one state that makes the progress bar visible; every other callback sets it back to
     * GONE.
     */
    @Override
    public void onRefreshing() {
        loadingView.setVisibility(VISIBLE);
        loadingNotify.setText(context.getString(R.string.swipe_refreshing));
    }
}
