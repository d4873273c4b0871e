/*
 * Hands every hostname check to the platform default verifier. That verifier is captured once,
 * when the class loads, so later changes to the default do not affect it.
 */
package cn.bribenor.clicksdk.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class SystemHostnameVerifier implements HostnameVerifier {

	// 保存系统默认的主机名校验器
	private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return SYSTEM_VERIFIER.verify(hostname, session);
	}
}
