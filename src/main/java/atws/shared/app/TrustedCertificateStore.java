/*
 * Keeps, in static memory, the certificates the user accepted by hand, as a list per host, shared
 * by the whole process and lost when it ends. An optional listener can be told about trust events
 * through notifyListener.
 */
package atws.shared.app;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Certificates that user manually accepted.
 * 
 */
public abstract class TrustedCertificateStore {
	
	public static Map trustedCertsByHost = new HashMap();

	public static TrustListener listener;
	
	public static interface TrustListener {
		void onTrusted(String host, X509Certificate certificate, String hint);
	}
	
	public static boolean notifyListener(String host, X509Certificate certificate, String hint) {
		if (listener != null) {
			listener.onTrusted(host, certificate, hint);
		}
		// Returns true whether or not a listener is set.
		return true;
	}
	
	public static boolean isTrusted(String host, X509Certificate certificate) {
		List serverCertificates = (List)trustedCertsByHost.get(host);
		// Matching uses List.contains, so equals on X509Certificate compares the encoded
		// certificates. A host with no entry gives false.
		return serverCertificates != null && serverCertificates.contains(certificate);
	}
	
	public static void addTrusted(String host, X509Certificate certificate) {
		List<X509Certificate> serverCertificates = (List<X509Certificate>)trustedCertsByHost.get(host);
		if (null == serverCertificates){
			serverCertificates = new ArrayList<X509Certificate>();
			trustedCertsByHost.put(host, serverCertificates);
		}
		// Appended with no duplicate check, so accepting the same certificate twice stores it
		// twice; isTrusted still returns true.
		serverCertificates.add(certificate);
	}
	
	public static void removeHost(String host) {
		// Removes every certificate accepted for the host.
		trustedCertsByHost.remove(host);
	}

	public static void setListener(TrustListener listener) {
		TrustedCertificateStore.listener = listener;
	}
	
}
