package com.jz.scaffold.keel.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's reply envelope: {"code": 0, "message": "...", "data": ...}. Code 0 is success;
 * any other code is a failure whose message is meant for the user.
 */
public class RespRoot<T> {
    public static final int CODE_SUCCESS = 0;

    @SerializedName("code")
    public int code = -1;

    @SerializedName(value = "message", alternate = {"msg"})
    public String msg;

    @SerializedName("data")
    public T data;

    public RespRoot() {
    }

    public RespRoot(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** A success envelope around [data] (code 0), for data already taken out of another reply. */
    public static <T> RespRoot<T> createSuccessResp(T data) {
        return new RespRoot<>(CODE_SUCCESS, null, data);
    }

    /** A failure envelope (no success code, no message) around [data]. */
    public static <T> RespRoot<T> createFailureResp(T data) {
        return new RespRoot<>(-1, null, data);
    }

    public boolean success() {
        return code == CODE_SUCCESS;
    }

    public String getMessage() {
        return msg;
    }

    @Override
    public String toString() {
        return "RespRoot{code=" + code + ", msg=" + msg + ", data=" + data + '}';
    }

    /** The success check of the calls whose failure tip is shown once by their chain's tips transformer (or not at all). */
    public boolean getSuccessSingleTips() {
        return success();
    }

    /**
     * The data read as {@code type} (data a call types loosely, as JSON or Gson's maps and
     * numbers); null when there is none or it is not of that shape.
     */
    public <D> D getApiDataObject(Class<D> type) {
        if (data == null) return null;
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            return gson.fromJson(gson.toJsonTree(data), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The older envelope's result flag (1 done), which some of the app's calls still answer with. */
    @SerializedName("state")
    public int state;
}
