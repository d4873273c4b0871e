/*
 * Performs the click SDK's HTTP(S) uploads. post opens the connection and, before that, installs
 * the shared TLS socket factory once. It sets the shared hostname verifier on HTTPS connections,
 * writes the body and returns the reply text. initSsl holds the class lock, so concurrent first
 * calls build the TLS context only once.
 */
package cn.bribenor.clicksdk.http;

import android.util.Log;

import cn.bribenor.clicksdk.SdkDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 统计 SDK 的网络层：HTTPS 设置（系统证书校验与系统主机名校验）和上报用的 POST。
 */
public class HttpClient {

    /**
     * 统计服务器的上报地址，是一个设置：宿主或测试在上报之前设置它。为空时事件留在本地库中，不上报。
     */
    public static String ENDPOINT_URL;

    /**
     * One verifier instance is shared; post sets it on each HTTPS connection.
     */
    static final HostnameVerifier HOSTNAME_VERIFIER = new SystemHostnameVerifier();

    /**
     * The flag stays false after a failed setup, so the next post tries the setup again.
     */
    private static boolean sslReady = false;

    /**
     * 只做一次：用 SystemTrustManager 建立 TLS 上下文，设为 HttpsURLConnection 的默认 SocketFactory。
     */
    static synchronized void initSsl() {
        if (sslReady) {
            return;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new SystemTrustManager()}, null);
            // This changes the default socket factory for every HttpsURLConnection in the process,
            // not only this SDK's.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            sslReady = true;
        } catch (GeneralSecurityException e) {
            if (SdkDebug.isDebug()) {
                Log.w("HttpHelper", "initSsl failed: " + e.getMessage());
            }
        }
    }

    /**
     * 在调用线程上把 body POST 到 url，返回状态 200 的应答正文（UTF-8）；其他状态抛出 IOException。
     */
    static String post(String url, byte[] body) throws IOException {
        HttpURLConnection conn = null;
        try {
            URL requestAddr = new URL(url);
            // This runs after the URL has parsed, so a malformed url fails with
            // MalformedURLException, itself an IOException, before any TLS setup happens.
            initSsl();
            conn = (HttpURLConnection) requestAddr.openConnection();
            if (conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setHostnameVerifier(HOSTNAME_VERIFIER);
            }
            conn.setRequestMethod("POST");
            // The timeouts bound a stalled upload to about 15 s to connect and 25 s for each
            // blocking read, so the caller's thread cannot hang indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(25000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length mode sends Content-Length up front; writing a different number of bytes
            // than body.length makes the request fail.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream outStream = conn.getOutputStream();
            outStream.write(body);
            outStream.close();

            // getResponseCode completes the exchange. Any status other than 200, including other
            // 2xx codes such as 204, becomes an IOException.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
            }
            InputStream inStream = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int len;
            while ((len = inStream.read(temp)) != -1) {
                answer.write(temp, 0, len);
            }
            inStream.close();
            // The whole reply is buffered in memory and then decoded as UTF-8.
            return answer.toString("UTF-8");
        } finally {
            // disconnect runs on every path, including when an exception is thrown.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
