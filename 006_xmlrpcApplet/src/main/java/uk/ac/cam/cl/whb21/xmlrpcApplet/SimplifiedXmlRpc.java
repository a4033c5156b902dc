package uk.ac.cam.cl.whb21.xmlrpcApplet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcRequestProcessor;
import org.apache.xmlrpc.XmlRpcServerRequest;

/**
   An XMLRPC methodCall, parsed by Apache XML-RPC's request parser: its method name and its
   parameters as String, Integer, Boolean, Double, Vector (an array) and Hashtable (a struct).
 */
public class SimplifiedXmlRpc {

    public String methodName;
    public Vector requestParams;

    public void parse(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        XmlRpcServerRequest request = new XmlRpcRequestProcessor().decodeRequest(
                new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
        methodName = request.getMethodName();
        requestParams = request.getParameters();
    }

    public String toString() {
        return methodName + requestParams;
    }
}
