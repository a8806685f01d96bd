// Stand-in for android-xmlrpc: org.xmlrpc.android.XMLRPCClient, handing on to the Apache XML-RPC client.
package org.xmlrpc.android;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URI;

public class XMLRPCClient {
    private final XmlRpcClient client = new XmlRpcClient();

    public XMLRPCClient(URI uri) {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(uri.toURL());
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        client.setConfig(config);
    }

    /** Sends methodName(params); the reply value is an Integer, String, etc. A fault, HTTP or I/O error throws. */
    public Object call(String method, Object... params) throws XMLRPCException {
        try {
            return client.execute(method, params);
        } catch (Exception e) {
            // Faults come as a plain XMLRPCException here, not as the library's XMLRPCFault.
            throw new XMLRPCException(e);
        }
    }
}
