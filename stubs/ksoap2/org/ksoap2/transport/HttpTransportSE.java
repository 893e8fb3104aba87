/*
 * Stand-in for org.ksoap2 (see SoapEnvelope): posts the envelope to the service over HTTP as a
 * SOAP 1.1 call and reads the <Method>Result element of the answer into the envelope.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(envelope.toXml().getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document answer;
        try (InputStream in = connection.getInputStream()) {
            answer = factory.newDocumentBuilder().parse(in);
        }
        NodeList results = answer.getElementsByTagNameNS("*", ((SoapObject) envelope.bodyOut).getName() + "Result");
        // bodyIn here holds only the text of the first Result element, or null if there is none,
        // unlike ksoap2, which parses the body into a SoapObject.
        envelope.bodyIn = results.getLength() > 0 ? results.item(0).getTextContent() : null;
    }
}
