/*
 * Stand-in for the SOAP client library org.ksoap2 (ksoap2-android), which no registry serves:
 * only the members that the app calls. The envelope of one SOAP call: the request object that goes
 * out and the answer that comes back.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
