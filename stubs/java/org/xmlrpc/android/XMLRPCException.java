// Stand-in for android-xmlrpc: org.xmlrpc.android.XMLRPCException.
package org.xmlrpc.android;

public class XMLRPCException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLRPCException(Throwable cause) {
        super(cause);
    }
}
