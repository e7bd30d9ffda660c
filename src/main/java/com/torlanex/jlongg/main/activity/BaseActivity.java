package com.torlanex.jlongg.main.activity;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.torlanex.jlongg.R;

/** The old app's page base: the status bar's colour and the title bar (head_only_title: back, title). */
public class BaseActivity extends AppCompatActivity {

    public void setStatusBarColor(int colorRes) {
        ImmersionBar.with(this).statusBarColor(colorRes).statusBarDarkFont(true).init();
    }

    public void setTextTitle(String title) {
        TextView titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
        android.view.View back = findViewById(R.id.img_back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }

    /** Whether the chat socket is started again when this page comes to the front (the login pages ask not). */
    protected boolean restartWebSocketService = true;

    public void setRestartWebSocketService(boolean restart) {
        this.restartWebSocketService = restart;
    }

    /** The status bar in the page's white. */
    public void setStatusBarColor() {
        setStatusBarColor(R.color.white);
    }
}
