package com.huawei.tips.download.net;

/**
 * Generic service reply wrapper. data may be null, so callers check it separately from
 * isSuccess().
 */
public class HttpResponse<T> {

    private String traceId;
    private int code;
    private long timestamp;
    private T data;
    private String msg;

    public String getTraceId() {
        return traceId;
    }

    public int getCode() {
        return code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Any 2xx code counts as success. An unset code of 0 counts as failure.
     */
    public boolean isSuccess() {
        return this.code >= 200
                && this.code < 300;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
