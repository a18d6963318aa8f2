/*
 * Stand-in for the secure network library's TLS socket factory: b(context) gives the JDK's TLS
 * SSLSocketFactory, set up with the trust manager e, for OkHttp's sslSocketFactory.
 */
package com.huawei.secure.android.common.b;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class b_2 {
    public static SSLSocketFactory b(Context context) throws NoSuchAlgorithmException, KeyStoreException,
        IllegalAccessException, KeyManagementException, CertificateException, IOException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] {new e(context)}, null);
        return sslContext.getSocketFactory();
    }
}
