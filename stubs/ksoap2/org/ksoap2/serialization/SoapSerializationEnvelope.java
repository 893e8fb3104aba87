/*
 * Stand-in for org.ksoap2 (see SoapEnvelope): writes the request as a SOAP 1.1 envelope and hands
 * back the text of the answer's <Method>Result element.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** The method's children are written in its namespace, as a .NET service reads them. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }

    public String toXml() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header/><v:Body>");
        xml.append('<').append(call.getName()).append(" xmlns=\"").append(escape(call.getNamespace())).append("\">");
        for (Object[] property : call.getProperties()) {
            String name = (String) property[0];
            xml.append('<').append(name).append('>');
            if (property[1] != null) {
                xml.append(escape(property[1].toString()));
            }
            xml.append("</").append(name).append('>');
        }
        xml.append("</").append(call.getName()).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
