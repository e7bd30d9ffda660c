// Stand-in for com.tencent.aai.exception.ServerException of Tencent Cloud's speech SDK.
package com.tencent.aai.exception;

public class ServerException extends Exception {
    public final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }
}
