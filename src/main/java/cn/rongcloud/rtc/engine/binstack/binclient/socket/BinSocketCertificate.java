/*
 * Holds the streams and passwords given for a TLS connection and, on first request, parses an
 * X.509 certificate from the trust-store stream, which BinSocket compares with the server's
 * certificate. Here the client certificate stream and both passwords are only stored and returned
 * by getters.
 */
package cn.rongcloud.rtc.engine.binstack.binclient.socket;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class BinSocketCertificate {
    private InputStream clientCerInputStream;
    private InputStream trustKeyStoreInputStream;
    private String certpwd;
    private String truststorepwd;
    private X509Certificate certificate;

    public BinSocketCertificate(InputStream clientCerInputStream, InputStream trustKeyStoreInputStream,
                                String certpwd,
                                String truststorepwd) {
        this.clientCerInputStream = clientCerInputStream;
        this.trustKeyStoreInputStream = trustKeyStoreInputStream;
        this.certpwd = certpwd;
        this.truststorepwd = truststorepwd;
    }


    public InputStream getClientCerInputStream() {
        return clientCerInputStream;
    }

    public InputStream getTrustKeyStoreInputStream() {
        return trustKeyStoreInputStream;
    }

    /**
     * A parsed certificate is cached, and later calls return it without reading the stream. A
     * parse failure returns null and leaves the field unset, so the next call parses from the same
     * stream again.
     */
    public X509Certificate getCertificate() {
        try {
            if (certificate == null) {
                //此处只做简单保存
                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate) certificatefactory.generateCertificate(trustKeyStoreInputStream);
            }
        } catch (Exception e) {
            return null;
        }

        return certificate;
    }

    public String getCertpwd(){
        return certpwd;
    }

    public String getTruststorepwd(){
        return truststorepwd;
    }
}
