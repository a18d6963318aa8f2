/*
 * Mutable holder for request header fields. Callers fill it through the setters and then serialize
 * it with toJson into a JSONObject that uses fixed lowercase keys.
 */
package com.huawei.hianalytics.report;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPayload {
    private String cipher;
    private String appId;
    private String protocolVersion;
    private String serviceId;
    private String requestId;
    private String timestamp;
    private String serviceTag;

    public JSONObject toJson() {
        JSONObject payloadJson = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so any field that was never set is
            // absent from the output rather than written as null.
            payloadJson.put("protocol_version", protocolVersion);
            // compress_mode is always "1", whatever fields have been set.
            payloadJson.put("compress_mode", "1");
            payloadJson.put("serviceid", serviceId);
            payloadJson.put("appid", appId);
            // The cipher field is sent under the key "chifer".
            payloadJson.put("chifer", cipher);
            payloadJson.put("timestamp", timestamp);
            payloadJson.put("servicetag", serviceTag);
            payloadJson.put("requestid", requestId);
        } catch (JSONException e) {
            // Callers receive null instead of a partial object and must check for it.
            return null;
        }
        return payloadJson;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
