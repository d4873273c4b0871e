/*
 * Runnable that performs one GET request and reads the whole response body into a string. It
 * reports the outcome through an optional HttpCallback: onSuccess for status 200, onHttpError for
 * other codes, and onFailure for any IOException. HttpClient supplies SSL setup and the hostname
 * verifier used for https URLs. The connection is disconnected in finally on every path.
 */
package cn.bribenor.clicksdk.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

class HttpTask implements Runnable {

	final String url;
	final HttpCallback callback;
	final HttpClient owner;

	HttpTask(HttpClient owner, String url, HttpCallback callback) {
		this.owner = owner;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			URL requestAddr = new URL(url);
			InputStream inStream = null;
			ByteArrayOutputStream outStream = null;

			// Runs before each connection is opened, so every request goes through HttpClient's
			// SSL setup first.
			HttpClient.initSsl();
			// The protocol is lower-cased before comparing, so a URL starting with "HTTPS" also
			// gets the custom hostname verifier.
			if (requestAddr.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
				final HttpsURLConnection secureConn = (HttpsURLConnection) requestAddr.openConnection();
				secureConn.setHostnameVerifier(HttpClient.HOSTNAME_VERIFIER);
				conn = secureConn;
			} else {
				conn = (HttpURLConnection) requestAddr.openConnection();
			}

			/* 设置Http请求的基本参数 */
			conn.setRequestMethod("GET");
			// Connect timeout is 15 s and read timeout is 25 s; a timeout throws an IOException
			// and reaches onFailure.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(25000);

			// HttpURLConnection throws here for 4xx and 5xx statuses, so those end in onFailure
			// rather than onHttpError.
			inStream = conn.getInputStream();
			BufferedInputStream inBuff = new BufferedInputStream(inStream);
			outStream = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int len = 0;
			while ((len = inBuff.read(temp)) != -1) {
				outStream.write(temp, 0, len);
			}
			inBuff.close();
			inStream.close();
			// The bytes are decoded with the platform default charset.
			String responseStr = outStream.toString();
			if (this.callback != null) {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 返回信息，交给callback处理
					this.callback.onSuccess(responseStr);
				}
				else {
					this.callback.onHttpError(conn.getResponseCode(),
							conn.getResponseMessage());
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			if (this.callback != null) {
				// getMessage() may be null, as HttpCallback's onFailure contract allows.
				this.callback.onFailure(e.getMessage());
			}
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
