package uk.ac.cam.cl.whb21.xmlrpcApplet;

import java.util.Vector;

/**
   An applet on the page through which calls reach the XMLRPC server.
 */
public interface AppletXmlRpcCaller {

    /** Calls the server; what it returns is acted on, not handed back. */
    public void actionCall(String name, Vector arguments);

    /** Calls the server and returns what it returned. */
    public Object returnCall(String name, Vector arguments);

    /** Acts on a response as if the server had returned it. */
    public void testResponseCall(String response);
}
