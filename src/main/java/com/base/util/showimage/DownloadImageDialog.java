/*
 * Bottom sheet that saves one image to the device, taken from a URL when PictureMimeType.isHttp
 * accepts the string and otherwise from a local source. showDialog packs the string into
 * arguments, and setArguments copies it into downLoadUrl. The save button runs downLoadImage,
 * after a storage-permission request on pre-Q devices. downLoadImage decodes the bitmap on a
 * worker thread and passes it to Utils.saveBitmap. The outcome comes back as a message code to a
 * main-looper handler, which shows a toast, hides the loading dialog and closes the sheet.
 */
package com.base.util.showimage;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.yupao.R;
import com.luck.picture.yupao.config.PictureMimeType;
import com.luck.picture.yupao.dialog.PictureDialog;
import com.permissionx.guolindev.PermissionX;
import com.daltato.utils.system.toast.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageDialog extends BottomSheetDialogFragment {

    private static final String TAG = "DownloadImageDialog";
    private static final String DOWNLOAD_URL = "download_url";

    private PictureDialog pictureDialog;
    private String downLoadUrl = "";
    /**
     * Worker threads post only the codes 291 (success callback) and 564 (any failure), so the
     * toast and dismiss calls run on the main thread. If the fragment is already detached,
     * requireContext throws; that is caught and logged. Other codes are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        try {
            if (msg.what == 291) {
                Toast.makeText(requireContext(), "图片已保存到本地", Toast.LENGTH_LONG).show();
                dismissLoadDialog();
                dismissAllowingStateLoss();
            } else if (msg.what == 564) {
                Toast.makeText(requireContext(), "图片保存失败", Toast.LENGTH_LONG).show();
                dismissLoadDialog();
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + " handler");
        }
        return false;
    });

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // The URL is read here rather than in onCreate, so it is already set when the buttons are
        // wired. A bundle without the key leaves the field null instead of the "" default.
        this.downLoadUrl = args.getString(DOWNLOAD_URL);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turning off hideable stops the sheet from being swiped away, so it closes through the
        // buttons or the handler.
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetBehavior behavior = ((BottomSheetDialog) getDialog()).getBehavior();
            behavior.setHideable(false);
        }
        TextView tvSave = view.findViewById(R.id.tvSave);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        tvSave.setOnClickListener(v -> {
            Tracker.onClick(v);
            // Below Android Q, writing the image needs runtime storage permissions, so it asks for
            // them first. From Q on, the save starts at once.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                PermissionX.init(this)
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onForwardToSettings((scope, deniedList) -> {
                            new ToastUtils(requireActivity()).showShort("请去设置打开存储权限才能保存图片");
                        })
                        .request((allGranted, grantedList, deniedList) -> {
                            // Any denied permission ends the click silently. The loading dialog
                            // has not been shown yet, so there is nothing to undo.
                            if (!allGranted) {
                                return;
                            }
                            downLoadImage();
                        });
            } else {
                downLoadImage();
            }
        });
        tvCancel.setOnClickListener(v -> {
            Tracker.onClick(v);
            dismissAllowingStateLoss();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_downloadimg, container, false);
    }


    private void downLoadImage() {
        if (PictureMimeType.isHttp(downLoadUrl)) {
            showLoadDialog();
            // A single-worker pool keeps the network read, decode and save off the main thread.
            PictureThreadUtils.getFixedPool(1).execute(() -> {
                try {
                    URL url = new URL(downLoadUrl);
                    // 获取图片的输入流
                    Bitmap bitmap;
                    // try-with-resources closes the stream once decoding finishes, before the save
                    // starts.
                    try (InputStream inputStream = url.openStream()) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    // decodeStream gives null when the bytes are not a decodable image, and that
                    // case is reported as a failure.
                    if (bitmap != null) {
                        Utils.saveBitmap(requireActivity(), bitmap, new Utils.SaveListener() {
                            @Override
                            public void downloadSuc() {
                                handler.sendEmptyMessage(291);
                            }

                            @Override
                            public void downLoadFail() {
                                handler.sendEmptyMessage(564);
                            }
                        });
                    } else {
                        handler.sendEmptyMessage(564);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    handler.sendEmptyMessage(564);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() + " end");
                    handler.sendEmptyMessage(564);
                }
            });
        } else {
            // Any string that isHttp rejects goes to Utils.getBitmapByLocal with the app
            // resources. Both outcomes use the same two codes as the network path.
            showLoadDialog();
            PictureThreadUtils.getFixedPool(1).execute(() -> {
                Bitmap bitmap = Utils.getBitmapByLocal(downLoadUrl, requireContext().getResources());
                Utils.saveBitmap(requireActivity(), bitmap, new Utils.SaveListener() {
                    @Override
                    public void downloadSuc() {
                        handler.sendEmptyMessage(291);
                    }

                    @Override
                    public void downLoadFail() {
                        handler.sendEmptyMessage(564);
                    }
                });
            });
        }
    }

    /**
     * 显示弹出框
     */
    private void showLoadDialog() {
        // No dialog is shown on a finishing activity, because its window could not host one.
        if (requireActivity().isFinishing()) {
            return;
        }
        // pictureDialog is created once and reused. Dismissing it first means a second call does
        // not stack shows.
        dismissLoadDialog();
        if (pictureDialog == null) {
            pictureDialog = new PictureDialog(requireActivity());
        }
        pictureDialog.show();
    }

    /**
     * dismiss弹出框
     */
    private void dismissLoadDialog() {
        // The handler calls this on both outcomes, and the checks turn it into a no-op when the
        // dialog was never shown or is already closed.
        if (pictureDialog != null && pictureDialog.isShowing()) {
            pictureDialog.dismiss();
        }
    }

    /**
     * Returns without showing anything when the manager is null or destroyed. The destroyed check
     * comes right before show, which would otherwise fail on a dead manager.
     */
    public static void showDialog(FragmentManager manager, String url) {
        if (manager == null) {
            return;
        }
        DownloadImageDialog fragment = new DownloadImageDialog();
        Bundle bundle = new Bundle();
        bundle.putString(DOWNLOAD_URL, url);
        fragment.setArguments(bundle);
        if (manager.isDestroyed()) {
            return;
        }
        fragment.show(manager, "");
    }
}
