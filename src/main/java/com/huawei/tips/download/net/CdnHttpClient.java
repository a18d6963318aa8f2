/*
 * Sends HTTP requests two ways: downloadFile fetches a file and writes it into a cache directory,
 * while postJson sends a JSON body and parses the reply into a type the caller chooses. Both build
 * a short-timeout client per call from createClient. Each fills an HttpResponse with the status
 * code and the dl-from header, and records the class name of any exception. Each then hands the
 * result to reportEvent before returning it. One instance is shared through a lazily created
 * holder, and its constructor sets up the base client that https calls reuse.
 */
package com.huawei.tips.download.net;

import android.net.Uri;
import android.os.SystemClock;

import com.huawei.secure.android.common.b.b_2;
import com.huawei.secure.android.common.b.e;
import com.huawei.secure.android.common.b.f.a_2;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.JsonUtils;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.base.util.UrlUtils;
import com.huawei.tips.common.report.ha.HaErrorType;
import com.huawei.tips.common.report.ha.HaEvent;
import com.huawei.tips.common.report.ha.HaEventType;
import com.huawei.tips.common.utils.ConnUtils;
import com.huawei.tips.common.utils.FileUtils;
import com.huawei.tips.common.data.bean.TotalSmartTipsZipRespBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class CdnHttpClient {
    /**
     * Base client carrying the socket factory and hostname verifier set in the constructor; it
     * stays null if that setup throws.
     */
    private OkHttpClient httpClient;

    /**
     * Each call makes a new client. newBuilder copies the chosen base client's settings, so https
     * requests keep the socket factory and verifier, while plain http starts from a default
     * client.
     */
    private OkHttpClient createClient(String url) {
        // https urls go through the client set up with the secure socket factory
        OkHttpClient.Builder builder = (UrlUtils.isHttps(url) ? httpClient : new OkHttpClient()).newBuilder();
        // Connect and read get one second each and writes get three seconds. A slow server makes
        // execute throw, and the callers turn that into an error name such as
        // SocketTimeoutException.
        builder.connectTimeout(1L, TimeUnit.SECONDS);
        builder.readTimeout(1L, TimeUnit.SECONDS);
        builder.writeTimeout(3L, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Passes the index of the last '/' as the start, so for a URL ending in /a/res.zip the result
     * begins at the slash before res.zip. A URL with no slash gives an empty name.
     */
    private static String fileNameFromUrl(String url) {
        return url.lastIndexOf("/") == -1 ? TextUtils2.empty() : TextUtils2.substring(url, url.lastIndexOf("/"), url.length());
    }

    public static CdnHttpClient getInstance() {
        return CdnHttpClientHolder.INSTANCE;
    }

    /**
     * Builds one analytics event per request from the response and the caller's start time. It
     * only reads fields the caller has filled, and downloadFile never sets requestId, so download
     * events carry whatever HttpResponse holds there.
     */
    private void reportEvent(HaEventType haEventType, HttpResponse httpResponse, String url, long startTime, String errorName) {
        HaEvent.HaEventBuilder builder = HaEvent.builder();
        builder.type(haEventType);
        // uptimeMillis is the same monotonic clock the callers sample, so the cost is unaffected
        // by wall-clock changes during the request.
        builder.costTime(SystemClock.uptimeMillis() - startTime);
        builder.respLen(httpResponse.getRespLen());
        builder.cdn(httpResponse.getCdn());
        builder.errorCode(httpResponse.getCode());
        builder.errorMsg(errorName);
        builder.requestId(httpResponse.getRequestId());
        // Only the path is reported, so host and query string are left out; a null URL becomes an
        // empty api.
        builder.api(url == null ? TextUtils2.empty() : Uri.parse(url).getPath());
        builder.connValid(ConnUtils.hasValidatedNetwork(BaseApp.getApplication()));
        builder.netState(ConnUtils.getConnMode(BaseApp.getApplication()).getId());
        // The error type is set only for success; failed requests keep whatever the builder leaves
        // there, and errorName carries the exception class.
        if (httpResponse.isSuccess()) {
            builder.errorType(HaErrorType.SUCCESS);
        }
        builder.build().report();
    }

    /**
     * The returned data bean gets a cache file only when the status counts as success, a body is
     * present and the directory passes FileUtils.isDirValid. In every other case the status code
     * is still recorded whenever a response arrived, so callers must check the cache file rather
     * than the code alone.
     */
    public HttpResponse<TotalSmartTipsZipRespBean> downloadFile(String url, File cacheDir) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        long uptimeMillis = SystemClock.uptimeMillis();
        String errorName = TextUtils2.empty();
        HttpResponse<TotalSmartTipsZipRespBean> httpResponse = new HttpResponse<>();
        // Set up front so getData() already holds a bean when the copy below fills it, and the
        // caller gets one even when the request throws.
        httpResponse.setData(new TotalSmartTipsZipRespBean());
        try (Response response = createClient(url).newCall(request).execute()) {
            httpResponse.setCode(response.code());
            httpResponse.setCdn(response.header("dl-from"));
            // A failed status, missing body or invalid directory skips the write without setting
            // an error name, so the event shows only the status code.
            if (httpResponse.isSuccess() && response.body() != null && FileUtils.isDirValid(cacheDir)) {
                File cacheFile = new File(cacheDir, fileNameFromUrl(url));
                try (InputStream inputStream = response.body().byteStream()) {
                    FileUtils.copyStreamToFile(inputStream, cacheFile);
                    LogUtils.info("downloaded file cached successfully, size:" + cacheFile.length());
                    httpResponse.getData().setCacheFile(cacheFile);
                    // fileLength is the server's declared Content-Length, which OkHttp gives as -1
                    // when unknown, while respLen is the size actually written; the two can differ
                    // if the copy ends early.
                    httpResponse.getData().setFileLength(response.body().contentLength());
                    httpResponse.setRespLen(cacheFile.length());
                } catch (IOException e) {
                    // A failure while copying keeps the status code already recorded but leaves
                    // the bean without a cache file; the exception name goes into the event.
                    errorName = e.getClass().getSimpleName();
                    LogUtils.error("download file cache failed, size: " + response.body().contentLength());
                } catch (Exception e) {
                    errorName = e.getClass().getSimpleName();
                    LogUtils.logThrowable(e);
                }
            }
        } catch (IOException e) {
            errorName = e.getClass().getSimpleName();
            LogUtils.error("download request executed failed!");
        } catch (Exception e) {
            errorName = e.getClass().getSimpleName();
            LogUtils.logThrowable(e);
        }
        // Reached after success and after any caught Exception, since both catch blocks above end
        // normally, so each download yields one NET_CDN_ACCESS event.
        reportEvent(HaEventType.NET_CDN_ACCESS, httpResponse, url, uptimeMillis, errorName);
        return httpResponse;
    }

    /**
     * Posts json with the given request id and deserializes the reply into cls. Data stays unset
     * when there is no body or JsonUtils yields an empty Optional, so callers need to check both
     * the code and the data.
     */
    public <T> HttpResponse<T> postJson(String url, String json, String requestId, Class<T> cls) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // header replaces any User-Agent, while addHeader appends, so Accept and X-Request-ID
        // would sit alongside any earlier values with the same name.
        requestBuilder.header("User-Agent", "HwSuggest");
        requestBuilder.addHeader("Accept", "application/json; charset=utf-8");
        requestBuilder.addHeader("X-Request-ID", requestId);
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        long uptimeMillis = SystemClock.uptimeMillis();
        String errorName = TextUtils2.empty();
        HttpResponse<T> httpResponse = new HttpResponse<>();
        try (Response response = createClient(url).newCall(request).execute()) {
            LogUtils.error("resp http code:" + response.code());
            httpResponse.setCode(response.code());
            // The server echoes X-Request-ID; it is kept so the event can link it to the
            // request.
            httpResponse.setRequestId(response.header("X-Request-ID"));
            httpResponse.setCdn(response.header("dl-from"));
            if (response.body() != null) {
                // string() reads the whole body into memory and closes it; respLen is its
                // character count, not the byte count on the wire.
                String respBody = response.body().string();
                httpResponse.setRespLen(respBody.length());
                // A reply that does not parse into cls leaves data unset instead of throwing.
                JsonUtils.fromJson(respBody, cls).ifPresent(httpResponse::setData);
                LogUtils.info("resp body length: " + respBody.length());
            }
        } catch (IOException e) {
            errorName = e.getClass().getSimpleName();
            LogUtils.error("return message from cloud not correct, " + e.getClass().getName());
        } catch (Exception e) {
            errorName = e.getClass().getSimpleName();
            LogUtils.logThrowable(e);
        }
        reportEvent(HaEventType.NET_API_ACCESS, httpResponse, url, uptimeMillis, errorName);
        return httpResponse;
    }

    /**
     * Runs once, from the holder's initializer. The objects passed to sslSocketFactory and
     * hostnameVerifier are built from the application context, so BaseApp must be ready before the
     * first getInstance call. Any exception is only logged.
     */
    private CdnHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(b_2.b(BaseApp.getApplication()), new e(BaseApp.getApplication()));
            builder.hostnameVerifier(new a_2());
            this.httpClient = builder.build();
        } catch (NoSuchAlgorithmException | KeyStoreException | IllegalAccessException | KeyManagementException | CertificateException | IOException e) {
            LogUtils.error("httpclient create failed " + e.getClass().toString());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * The JVM creates INSTANCE on first access to this holder, that is the first getInstance call,
     * and class initialization makes that happen once across threads.
     */
    private static class CdnHttpClientHolder {
        private static final CdnHttpClient INSTANCE = new CdnHttpClient();
    }
}
