/*
 * Holds the video preview layout's two views, found by id once in the constructor, and returns the
 * root as a FrameLayout. The layout has no variables, so each binding hook does nothing:
 * setVariable turns down every id and bindings are never pending.
 */
package com.luck.picture.yupao.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.luck.picture.yupao.R;

/**
 * The data binding class of layout picture_fragment_video_preview, as the data binding compiler
 * writes it (the layout has no variables).
 */
public class PictureFragmentVideoPreviewBinding extends ViewDataBinding {
    @NonNull
    public final StyledPlayerView playerView;
    @NonNull
    public final ImageView ivPlayVideo;

    protected PictureFragmentVideoPreviewBinding(DataBindingComponent component, View root) {
        // A local field count of 0 means there are no observable fields for onFieldChange to
        // watch.
        super(component, root, 0);
        // Both are looked up from the inflated root, so the layout must carry the ids playerView
        // and ivPlayVideo.
        this.playerView = root.findViewById(R.id.playerView);
        this.ivPlayVideo = root.findViewById(R.id.ivPlayVideo);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        // The cast holds only while the layout's root element is a FrameLayout; any other root
        // throws ClassCastException here.
        return (FrameLayout) super.getRoot();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells data binding that the layout does not know this variable id, as it
        // declares none.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
