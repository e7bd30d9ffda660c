// Stand-in for top.zibin.luban.Luban (the Luban image compressor; served only from JitPack):
// decodes each image scaled down so its longer side stays under 1280 px, writes it as JPEG (quality
// 60) into the app's cache, and returns images at or under ignoreBy KB unchanged.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public interface OnRenameListener {
        String rename(String filePath);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = 100;
        private OnRenameListener renameListener;
        private OnNewCompressListener compressListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            if (path != null) {
                paths.add(path);
            }
            return this;
        }

        public Builder load(File file) {
            if (file != null) {
                paths.add(file.getAbsolutePath());
            }
            return this;
        }

        public <T> Builder load(List<T> list) {
            for (T t : list) {
                if (t instanceof String) {
                    load((String) t);
                } else if (t instanceof File) {
                    load((File) t);
                }
            }
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            this.ignoreByKb = sizeKb;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            this.renameListener = listener;
            return this;
        }

        public Builder setCompressListener(OnNewCompressListener listener) {
            this.compressListener = listener;
            return this;
        }

        /** Compresses on the calling thread. */
        public List<File> get() throws IOException {
            List<File> out = new ArrayList<>();
            for (String p : paths) {
                out.add(compress(p));
            }
            return out;
        }

        /** Compresses on a background thread and reports to the compress listener on the main thread. */
        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            for (String p : paths) {
                if (compressListener != null) {
                    main.post(compressListener::onStart);
                }
                new Thread(() -> {
                    try {
                        File f = compress(p);
                        if (compressListener != null) {
                            main.post(() -> compressListener.onSuccess(p, f));
                        }
                    } catch (Throwable e) {
                        if (compressListener != null) {
                            main.post(() -> compressListener.onError(p, e));
                        }
                    }
                }, "luban").start();
            }
        }

        private File compress(String path) throws IOException {
            File src = new File(path);
            if (!src.exists()) {
                throw new IOException("no such image: " + path);
            }
            if (src.length() <= ignoreByKb * 1024L) {
                return src;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            if (bitmap == null) {
                throw new IOException("not an image: " + path);
            }
            String name = renameListener != null ? renameListener.rename(path)
                    : System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg";
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File dest = new File(dir, name);
            try (FileOutputStream fos = new FileOutputStream(dest)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            } finally {
                bitmap.recycle();
            }
            return dest;
        }
    }
}
