/*
 * Binds a head_only_title view tree: bind finds the back image and the title under the given root
 * and keeps them together with that root.
 */
package com.torlanex.jlongg.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlanex.jlongg.R;

/**
 * Binding for head_only_title (written by hand: only ActivityPrivacyPolicyBinding, itself from the
 * first commit, names it, so the build's binding writer does not see it).
 */
public final class HeadOnlyTitleBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView imgBack;
    @NonNull
    public final TextView title;

    private HeadOnlyTitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgBack, @NonNull TextView title) {
        this.rootView = rootView;
        this.imgBack = imgBack;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeadOnlyTitleBinding bind(@NonNull View rootView) {
        // id always holds the id looked up last, so the exception names the view that is missing:
        // with img_back found and title absent, the message gives title's resource name.
        int id = R.id.img_back;
        ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
        if (imgBack != null) {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                // The cast throws ClassCastException when the root is not a RelativeLayout.
                return new HeadOnlyTitleBinding((RelativeLayout) rootView, imgBack, title);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
