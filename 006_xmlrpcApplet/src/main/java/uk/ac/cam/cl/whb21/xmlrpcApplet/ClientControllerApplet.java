package uk.ac.cam.cl.whb21.xmlrpcApplet;

import java.applet.Applet;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSObject;

import org.apache.xmlrpc.applet.XmlRpcApplet;

/**
   This applet provides to a server program the illusion that there exists an XMLRPC
   server running on the client machine.

   In practice, the functions exposed by the XMLRPC server are never called, but
   statements of the form
   <pre>AppletName.methodName</pre>
   when returned from the server are interpreted so as to cause the named method to be
   called.

   The applet has an parameter 'NO_SERVER'.
   If the value of NO_SERVER is 'TRUE' then the applet operates in debug mode.
   In debug mode, the calls to the server are passed to javascript via a call to
   <pre>printXmlRpcOutput(methodName, parameters)</pre>
   instead of being sent to the server.

 */
public class ClientControllerApplet extends XmlRpcApplet
    implements AppletXmlRpcCaller {

    private boolean debugNoServer = false;

    public void init() {
	super.init();
	System.out.println("ClientControllerApplet init");
        System.out.println("no Server: "+getParameter("NO_SERVER"));
        if ("TRUE".equals(getParameter("NO_SERVER"))) {
            System.out.println("ClientControllerApplet in debugNoServer mode");
            debugNoServer = true;
        }

    }

    public void start() {
	System.out.println("ClientControllerApplet start");
        return;
    }

    protected void processRequest(String request) {
        try {
            System.out.println("processRequest about to parse: " + request);
            StringReader sr = new StringReader(request);
            SimplifiedXmlRpc rpc = new SimplifiedXmlRpc();
            rpc.parse(sr);
            System.out.println("processRequest XMLRPC parsed: " +
                    rpc);
            // Now pass that request on to whatever it is on the web page.
            StringTokenizer tokenizer = new StringTokenizer(rpc.methodName,".");
            if (tokenizer.countTokens() != 2) {
               System.err.println("Rpc not in applet.method format: " + rpc.methodName);
            }
            String appletName = tokenizer.nextToken();
            String methodName = tokenizer.nextToken();
            // Now I need to calculate from the list of arguments the list of classes.
            Class[] classList = new Class[rpc.requestParams.size()];
            Iterator i = rpc.requestParams.iterator();
            int j = 0;
            while (i.hasNext()) {
                classList[j] = i.next().getClass();
                j++;
            }
            // Now try to find the applet
            Applet a = getAppletContext().getApplet(appletName);
            if (a == null) {
                System.err.println("applet "+appletName+" not found");
                return;
            }
            Method m = a.getClass().getMethod(methodName, classList);
            if (m == null) {
                System.err.println("method "+appletName+"."+methodName+" not found");
                return;
            }
            System.out.println("about to execute the XMLRPC");
            m.invoke(a, rpc.requestParams.toArray());
            System.out.println("executed the XMLRPC");
        } catch(Exception e) {
            System.out.println("exception e is "+e);
            e.printStackTrace();
        }
    }

    public void actionCall (String name, Vector arguments) {
        Object returnObject = returnCall(name,arguments);
        if (returnObject != null) {
            System.out.println("object returned from XMLRPC server is a: "+
                    returnObject.getClass().getName());
            if (returnObject instanceof Vector) {
                Vector v = (Vector)returnObject;
                Iterator i = v.iterator();
                while (i.hasNext()) {
                    Object o = i.next();
                    System.out.println("object in vector: "+o.getClass().getName());
                    if (o instanceof String) {
                        processRequest((String)o);
                    }
                }
            } else if (returnObject instanceof Object[]) {
                Object[] a = (Object[])returnObject;
                for (int i = 0; i<a.length; i++) {
                    if (a[i] instanceof String) {
                        processRequest((String)a[i]);
                    }
                }
            } else if (returnObject instanceof String) {
                processRequest((String)returnObject);
            }
        }
    }

    public Object returnCall (String name, Vector arguments) {
        if (debugNoServer) {
            JSObject win = JSObject.getWindow(this);
            String[] jsArgs = new String[2];
            String replacedArgs = (arguments.toString()).
                replaceAll("\"","&quot;");
            jsArgs[0] = name;
            jsArgs[1] = replacedArgs;
            win.call("printXmlRpcOutput", jsArgs);
            return null;
        } else {
            try {
                return execute(name,arguments);
            } catch (Exception e) {
                System.err.println("Exception in returnCall: "+e);
                return null;
            }   
        }
    }


    // TESTING API
    public void testResponseCall(String response) {
        processRequest(response);
    }

}
