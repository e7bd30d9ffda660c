package com.jz.basic.popup.dialog.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.util.Supplier;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jz.basic.popup.OnViewClickListenerForPopup;
import com.jz.basic.popup.TaggedPopup;

/**
 * Base of the app's bottom sheets. As with DialogTagged, a {@link Builder} sets the fields and
 * {@link #applyUiAttrs} shows them on first show. A sheet with a {@link #fixedHeight} opens at that
 * height, fully expanded; without one it wraps its content. Written in Java so that Kotlin sheets
 * override {@link #fixedHeight} with a {@code Context} or a {@code Context?}.
 */
public class BottomSheetDialogTagged extends BottomSheetDialog implements TaggedPopup {

    /** Told of the clicks the dialog hands on (set with the builder's setOnDialogViewClickListener). */
    public OnViewClickListenerForPopup mOnClickListenerForPopup;

    public BottomSheetDialogTagged(Context context) {
        this(context, 0);
    }

    public BottomSheetDialogTagged(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyUiAttrs();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Integer height = fixedHeight(getContext());
        FrameLayout sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;
        ViewGroup.LayoutParams lp = sheet.getLayoutParams();
        lp.height = height != null ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        sheet.setLayoutParams(lp);
        if (height != null) getBehavior().setPeekHeight(height);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /** The sheet's height in px, or null to wrap its content. */
    public Integer fixedHeight(Context context) {
        return null;
    }

    protected void applyUiAttrs() {
    }

    /** Hands a click on one of the dialog's views to mOnClickListenerForPopup. */
    public void dispatchViewClickingToDefaultListener(View view) {
        if (view != null && mOnClickListenerForPopup != null) mOnClickListenerForPopup.onViewClick(this, view);
    }

    @Override
    public void dismissPopup() {
        dismiss();
    }

    public static class Builder<D extends BottomSheetDialogTagged> {
        protected final D mDialog;

        public Builder(Supplier<D> supplier) {
            mDialog = supplier.get();
        }

        public Builder<D> setCancelable(boolean cancelable) {
            if (mDialog != null) mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder<D> setCancelableOnTouchOutside(boolean cancelable) {
            if (mDialog != null) mDialog.setCanceledOnTouchOutside(cancelable);
            return this;
        }

        public Builder<D> setOnDialogViewClickListener(OnViewClickListenerForPopup listener) {
            if (mDialog != null) mDialog.mOnClickListenerForPopup = listener;
            return this;
        }

        public D build() {
            return mDialog;
        }
    }
}
