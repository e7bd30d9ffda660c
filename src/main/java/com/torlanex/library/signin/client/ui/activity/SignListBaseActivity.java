package com.torlanex.library.signin.client.ui.activity;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jz.scaffold.popup.dialog.LoadingDialog;
import com.torlanex.library.signin.client.R;

import org.joda.time.DateTime;

/**
 * The sign-in pages' base: the title bar (back, title, right text), the day shown with its arrows and its
 * earliest pickable day, the loading dialog of their requests and the sign-in counts line.
 */
public class SignListBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** The day the page shows. */
    protected DateTime dateTime;
    /** The earliest day the date picker offers. */
    protected DateTime startDate;
    private LoadingDialog loadingDialog;

    /** The back button closes the page; [whiteBar] gives the bar a white background, else it lies over the page. */
    public void setNavigationInfo(Activity activity, boolean whiteBar) {
        activity.findViewById(R.id.img_back).setOnClickListener(v -> activity.finish());
        activity.findViewById(R.id.navigation_bar).setBackgroundColor(whiteBar ? 0xFFFFFFFF : 0x00000000);
    }

    public void setTextTitleAndRight(int title, int right) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_right_title)).setText(right);
    }

    /** The picker offers the days of the last year. */
    public void initStartTime() {
        startDate = new DateTime().minusYears(1).withTimeAtStartOfDay();
    }

    /** The page's taps: the title and its right text, the day and its arrows. */
    public void initClickListener(View.OnClickListener listener) {
        int[] ids = {R.id.tv_title, R.id.tv_right_title, R.id.tv_left_date, R.id.tv_right_date, R.id.tv_content_date, R.id.red_default_layout};
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /** Shows [dateTime] as the page's day, with its weekday. */
    public void setSelectMonthDay(TextView textView) {
        textView.setText(dateTime.toString("yyyy-MM-dd") + " " + dateTime.dayOfWeek().getAsShortText(java.util.Locale.CHINA));
    }

    /** The title shows a down arrow: a tap on it switches groups. */
    public void setTitleDrawable(Activity activity) {
        ((TextView) activity.findViewById(R.id.tv_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
    }

    /** "全部N人 已签N人 未签N人" for the day. */
    public void setSignInfo(TextView textView, int signNum, int unsignNum, String unit) {
        textView.setText("全部" + (signNum + unsignNum) + unit + "  已签" + signNum + unit + "  未签" + unsignNum + unit);
    }

    /** Dims (alpha below 1) or lights the page behind a popup. */
    public void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void closeDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }
}
