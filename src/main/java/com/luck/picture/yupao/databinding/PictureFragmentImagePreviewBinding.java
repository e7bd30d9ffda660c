package com.luck.picture.yupao.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.luck.picture.yupao.R;

/**
 * The data binding class of layout picture_fragment_image_preview, as the data binding compiler
 * writes it (the layout has no variables). DataBindingUtil finds it by name through the app's
 * binder mapper.
 */
public class PictureFragmentImagePreviewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView photoView;
    @NonNull
    public final ProgressBar loading;

    protected PictureFragmentImagePreviewBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        this.photoView = root.findViewById(R.id.photoView);
        this.loading = root.findViewById(R.id.loading);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return (FrameLayout) super.getRoot();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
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
