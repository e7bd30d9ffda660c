/*
 * Builds its content in code with no layout: a centred default spinner in a frame, over a
 * transparent window so only the spinner shows.
 */
package com.luck.picture.yupao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The picture selector's loading dialog: a spinner that cannot be dismissed by touch. */
public class PictureDialog extends Dialog {

    public PictureDialog(Context context) {
        super(context);
        // The back key can still cancel it; only taps outside are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        FrameLayout content = new FrameLayout(context);
        ProgressBar bar = new ProgressBar(context);
        content.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        // Guarded because getWindow may return null.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
