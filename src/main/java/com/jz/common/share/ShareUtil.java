/*
 * Writes a bitmap to a PNG file and shares a file with one fixed external app through a system
 * chooser. The public share entry returns at once on a null context; otherwise it hands the real
 * work to a callback given to the compliance config for the share scene. That work builds the
 * file's URI, targets the fixed package and activity, grants URI access to every activity that
 * resolves the intent, then starts the chooser. The target app's version code is read from the
 * package manager and comes back as 0 when the lookup fails.
 */
package com.jz.common.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.jz.basic.tools.file.FileDirUtils;
import com.jz.common.compliance.ComplianceAlertConfig;
import com.jz.scaffold.popup.toast.JgjCommonToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ShareUtil {
    /**
     * Compresses into memory first, then copies into a fixed temp.png in the image directory, so
     * each call overwrites the previous output. On any I/O failure the exception is only logged
     * and the same File is still returned, so callers may get a missing or partial file.
     */
    public static File bitmap2File(Bitmap bm) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 50, bos);
        File file = new File(FileDirUtils.getImageDir() + "/" + "temp" + ".png");
        // Removes any earlier output so createNewFile starts from an empty file.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                InputStream is = new ByteArrayInputStream(bos.toByteArray());
                // Copies in chunks of 102400 bytes.
                byte[] buffer = new byte[400 * 256];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                // Closes the stream in finally so it is released even when a write throws.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * The share runs only from inside the callback passed to showIfNeeded, so whether and when it
     * happens depends on that config.
     */
    public static void shareFileToWechatFriends(final Context context, final File picFile) {
        if (context == null) {
            return;
        }

        ComplianceAlertConfig.INSTANCE.showIfNeeded(context, ComplianceAlertConfig.Scene.SHARE, null, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                doShareFileToWechatFriends(context, picFile);
                // A Java implementation of Function0<Unit> returns null in place of Unit.
                return null;
            }
        }, null);
    }

    private static void doShareFileToWechatFriends(Context context, File picFile) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setPackage("com.tencent.mm");
            intent.setType("*/*");

            Uri uri = null;
            if (null != picFile) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 7.0及以上
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", picFile);
                    } else {
                        uri = Uri.fromFile(picFile);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The lookup returns 0 when the app is absent, so this branch runs only for an
                // installed build with version code above 1380.
                if (getVersionCode(context, "com.tencent.mm") > 1380) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }

            // 若context不是Activity，则需设置FLAG_ACTIVITY_NEW_TASK标记，否则会报错
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The receiving activity needs explicit grants to read the content URI, so read and
            // write access is granted to the package of each resolved activity.
            List<ResolveInfo> resInfosShare = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!resInfosShare.isEmpty()) {
                for (ResolveInfo info : resInfosShare) {
                    context.grantUriPermission(info.activityInfo.packageName, uri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            Intent chooser = Intent.createChooser(intent, "分享文件");
            // The NEW_TASK flag on the inner intent does not cover starting the chooser itself, so
            // it is added again here.
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
            JgjCommonToast.instance().showShortToast(context, "检查到您手机没有安装微信，请安装后使用该功能", -2);
        }
    }

    /**
     * 获取应用实际版本
     */
    private static int getVersionCode(Context context, String pkgName) {
        PackageInfo info = null;
        int version = 0;
        try {
            info = context.getPackageManager().getPackageInfo(pkgName, 0);
            // Reads the deprecated int versionCode; a missing package raises
            // NameNotFoundException, which leaves the result at 0.
            version = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
