/*
 * X509 trust manager that logs each check in debug mode, then passes client and server chain
 * validation to the platform's default trust manager. That default is looked up fresh on every
 * call, and lookup failures surface as CertificateException.
 */
package cn.bribenor.clicksdk.http;

import android.util.Log;

import cn.bribenor.clicksdk.SdkDebug;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (SdkDebug.isDebug()) {
			Log.i("HttpHelper", "checkClientTrusted");
		}
		systemTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (SdkDebug.isDebug()) {
			Log.i("HttpHelper", "checkServerTrusted");
		}
		systemTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Reports no accepted issuers instead of delegating to the system manager.
		return new X509Certificate[0];
	}

	// 获取系统默认的证书校验器
	private static X509TrustManager systemTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trust store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Wrapping keeps the method within the checked CertificateException that the check
			// methods declare.
			throw new CertificateException(e);
		}
		// Reached only if the factory returned no X509TrustManager.
		throw new CertificateException("No system X509TrustManager");
	}

}
