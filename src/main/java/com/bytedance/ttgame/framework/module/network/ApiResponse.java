package com.bytedance.ttgame.framework.module.network;

/** The result of one HTTP call: the parsed body on success, else an error message; and the server's log id. */
public class ApiResponse<T> {
    public final int code;
    public final T body;
    public final String errorMessage;
    public final String logId;

    public ApiResponse(int code, T body, String errorMessage, String logId) {
        this.code = code;
        this.body = body;
        this.errorMessage = errorMessage;
        this.logId = logId;
    }

    /**
     * Success needs both a 2xx code and no error message; a call that threw carries code -1, which
     * is outside that range.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300 && errorMessage == null;
    }
}
