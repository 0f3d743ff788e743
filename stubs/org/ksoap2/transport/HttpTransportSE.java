// Small replacement for ksoap2-android's HttpTransportSE (org.ksoap2.transport), which no registry
// serves: posts the envelope over HTTP.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Sends a SOAP envelope to a web service by HTTP POST and reads its answer into the envelope.
 */
public class HttpTransportSE {

    private static final int TIMEOUT = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * soapAction goes in the SOAPAction header (SOAP 1.1) or the content type (SOAP 1.2). An HTTP
     * error whose body is not a SOAP fault becomes an IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] body = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            if (envelope.isSoap11()) {
                conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
                conn.setRequestProperty("Content-Type", envelope.getContentType());
            } else {
                conn.setRequestProperty("Content-Type", envelope.getContentType() + "; action=\"" + soapAction + "\"");
            }
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + code);
            try {
                envelope.parse(in);
            } catch (IOException e) {
                // an HTTP error without a readable fault
                throw code >= 400 ? new IOException("HTTP " + code + ": " + e.getMessage(), e) : e;
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
