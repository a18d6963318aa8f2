/*
 * Stand-in for the secure network library's strict hostname verifier: it checks the host name
 * against the server certificate the way OkHttp does by default (the JDK's own default verifier
 * rejects every host).
 */
package com.huawei.secure.android.common.b.f;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

public class a_2 implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
