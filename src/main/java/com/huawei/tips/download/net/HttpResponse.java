/*
 * Generic holder for a request's status code, payload, response length, CDN and request id, all
 * filled through setters.
 */
package com.huawei.tips.download.net;

public class HttpResponse<T> {

    private String cdn;
    private int code;
    private long respLen;
    private T data;
    private String requestId;

    public String getCdn() {
        return cdn;
    }

    public int getCode() {
        return code;
    }

    public long getRespLen() {
        return respLen;
    }

    public T getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Any 2xx code counts as success; an unset code stays 0 and so counts as failure.
     */
    public boolean isSuccess() {
        return this.code >= 200
                && this.code < 300;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRespLen(long respLen) {
        this.respLen = respLen;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
