package com.torlanex.jlongg.main.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.util.AppPermissionDialogUtil;
import com.torlanex.jlongg.main.util.CommonMethod;

/**
 * Asks the user for the real name the page needs; "确定" hands a non-empty name to the listener
 * (which closes the dialog once the backend took it). Cancelled, it closes the page too when asked to.
 */
public class DiaLogSupplementName extends AppCompatDialog {
    private final Activity activity;
    private final boolean cancelFinishActivity;
    private AppPermissionDialogUtil.SupplementNameListener listener;

    public DiaLogSupplementName(Activity activity, boolean cancelFinishActivity) {
        super(activity, R.style.ScaffoldDialogCenter);
        this.activity = activity;
        this.cancelFinishActivity = cancelFinishActivity;
    }

    public void setListener(AppPermissionDialogUtil.SupplementNameListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_supplement_name);
        EditText name = findViewById(R.id.et_name);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            if (cancelFinishActivity) {
                activity.finish();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                CommonMethod.makeNoticeShort(getContext(), "请输入你的真实姓名", false);
                return;
            }
            if (listener != null) {
                listener.clickSupplementName(text);
            }
        });
    }
}
