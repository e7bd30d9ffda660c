package com.luck.picture.yupao.config;

/** Kinds of media paths, as the picture selector tells them apart. */
public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** True for an http or https URL. */
    public static boolean isHttp(String path) {
        if (path == null) {
            return false;
        }
        String p = path.trim().toLowerCase(java.util.Locale.ROOT);
        return p.startsWith("http://") || p.startsWith("https://");
    }
}
