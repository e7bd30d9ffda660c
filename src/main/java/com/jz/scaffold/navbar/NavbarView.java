package com.jz.scaffold.navbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jz.scaffold.R;

/**
 * The app's top bar: a back icon on the left, a centred title and an optional right part (a text
 * or a layout of the screen's own). Screens listen to the left and right parts; the bar itself
 * does nothing on a click. XML: scaffold_navbar_title, scaffold_navbar_right_text,
 * scaffold_navbar_left_icon, scaffold_navbar_left_visible, scaffold_navbar_right_layout.
 */
public class NavbarView extends FrameLayout {
    private final FrameLayout leftLayout;
    private final ImageView leftIcon;
    private final TextView titleView;
    private final FrameLayout rightLayout;
    private View rightContent;

    public NavbarView(Context context) {
        this(context, null);
    }

    public NavbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.scaffold_view_navbar, this, true);
        leftLayout = findViewById(R.id.fl_navbar_left);
        leftIcon = findViewById(R.id.iv_navbar_left);
        titleView = findViewById(R.id.tv_navbar_title);
        rightLayout = findViewById(R.id.fl_navbar_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaffoldNavbarView);
        try {
            setNavbarTitleText(a.getText(R.styleable.ScaffoldNavbarView_scaffold_navbar_title));
            CharSequence right = a.getText(R.styleable.ScaffoldNavbarView_scaffold_navbar_right_text);
            if (!TextUtils.isEmpty(right)) {
                setNavbarRightText(right);
            }
            int rightLayoutRes = a.getResourceId(R.styleable.ScaffoldNavbarView_scaffold_navbar_right_layout, 0);
            if (rightLayoutRes != 0) {
                setNavbarRightLayout(rightLayoutRes);
            }
            int icon = a.getResourceId(R.styleable.ScaffoldNavbarView_scaffold_navbar_left_icon, 0);
            if (icon != 0) {
                setNavbarLeftIcon(icon);
            }
            leftLayout.setVisibility(a.getBoolean(R.styleable.ScaffoldNavbarView_scaffold_navbar_left_visible, true) ? VISIBLE : GONE);
        } finally {
            a.recycle();
        }
    }

    public void setOnNavbarLeftClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setOnNavbarRightClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public CharSequence getNavbarTitleText() {
        return titleView.getText();
    }

    public void setNavbarTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setNavbarTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setNavbarLeftIcon(@DrawableRes int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setNavbarLeftIcon(Drawable drawable) {
        leftIcon.setImageDrawable(drawable);
    }

    /** Tints the back icon. */
    public void setNavbarLeftLayoutIconColor(@ColorInt int color) {
        Drawable d = leftIcon.getDrawable();
        if (d == null) {
            d = AppCompatResources.getDrawable(getContext(), R.drawable.scaffold_vector_navbar_back_dark2);
        }
        if (d != null) {
            d = DrawableCompat.wrap(d.mutate());
            DrawableCompat.setTint(d, color);
            leftIcon.setImageDrawable(d);
        }
    }

    /** A text on the right, in place of any right layout. */
    public void setNavbarRightText(CharSequence text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(15);
        tv.setTextColor(getResources().getColor(R.color.scaffold_fg_dark_2, getContext().getTheme()));
        tv.setGravity(Gravity.CENTER);
        setRightContent(tv);
    }

    /** The screen's own layout on the right (find its views in [getNavbarRightLayoutView]). */
    public void setNavbarRightLayout(@LayoutRes int layoutRes) {
        setRightContent(LayoutInflater.from(getContext()).inflate(layoutRes, rightLayout, false));
    }

    private void setRightContent(View view) {
        rightLayout.removeAllViews();
        rightContent = view;
        rightLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        rightLayout.setVisibility(VISIBLE);
    }

    public View getNavbarLeftLayoutView() {
        return leftLayout;
    }

    /** The right part (holding the right text or layout), hidden until one is set. */
    public View getNavbarRightLayoutView() {
        return rightLayout;
    }

    public TextView getNavbarTitleView() {
        return titleView;
    }

    /** Takes the back icon off the left part (a screen sets its own after). */
    public void removeNavbarLeftLayoutView() {
        leftIcon.setImageDrawable(null);
    }

    /** The back icon [resId] tinted [color]. */
    public void setNavbarLeftIcon(@DrawableRes int resId, @ColorInt int color) {
        setNavbarLeftIcon(resId);
        setNavbarLeftLayoutIconColor(color);
    }

    /** Full screen: the bar lies under the status bar, so it keeps the status bar's height free at its top. */
    public void setFullScreen(boolean fullScreen) {
        int top = 0;
        if (fullScreen) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /** The colour of the right text set with [setNavbarRightText]. */
    public void setNavbarRightTextColor(@ColorInt int color) {
        if (rightContent instanceof TextView) ((TextView) rightContent).setTextColor(color);
    }

    private View bottomLine;

    /** A thin line under the bar (none until set visible). */
    public void setBottomLineViewVisible(boolean visible) {
        if (bottomLine == null) {
            if (!visible) return;
            bottomLine = new View(getContext());
            bottomLine.setBackgroundColor(0xFFE8E8E8);
            addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
        }
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }
}
