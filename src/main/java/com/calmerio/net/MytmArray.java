/*
 * Trust manager that hands every certificate check to the platform's default X509 trust manager,
 * which the constructor finds once from a factory set up with the default key store.
 */
package com.calmerio.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 信任验证，交给系统默认的TrustManager校验证书
 */
public class MytmArray implements X509TrustManager {

	private X509TrustManager mDefault;

	public MytmArray() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's installed CA certificates.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					// The first X509TrustManager found is kept; any others are ignored.
					mDefault = (X509TrustManager) tm;
					break;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		mDefault.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// Throws CertificateException when the default manager rejects the chain, which fails the
		// TLS handshake.
		mDefault.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return mDefault.getAcceptedIssuers();
	}
}
