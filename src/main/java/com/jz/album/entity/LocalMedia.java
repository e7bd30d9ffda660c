package com.jz.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked picture or video as the album hands it back (under "selectedMedias"): where it is, the
 * file path to read it from, and its length for a video.
 */
public class LocalMedia implements Parcelable {
    private String path;
    private String realPath;
    private long duration;
    private boolean checked;

    public LocalMedia() {
    }

    public LocalMedia(String path, boolean checked) {
        this.path = path;
        this.checked = checked;
    }

    protected LocalMedia(Parcel in) {
        path = in.readString();
        realPath = in.readString();
        duration = in.readLong();
        checked = in.readByte() != 0;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    /** The file path; the path itself when none was set. */
    public String getRealPath() { return realPath != null ? realPath : path; }
    public void setRealPath(String realPath) { this.realPath = realPath; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(realPath);
        dest.writeLong(duration);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
