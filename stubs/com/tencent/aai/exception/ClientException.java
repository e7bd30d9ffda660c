// Stand-in for com.tencent.aai.exception.ClientException of Tencent Cloud's speech SDK.
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public final int code;

    public ClientException(int code, String message) {
        super(message);
        this.code = code;
    }
}
