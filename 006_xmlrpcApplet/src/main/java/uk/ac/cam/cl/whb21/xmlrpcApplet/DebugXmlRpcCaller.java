/*
 * Shows each request string in another applet instead of dispatching it. The target applet's name
 * comes from the "iaa" parameter, and the applet itself is looked up lazily and cached.
 */
package uk.ac.cam.cl.whb21.xmlrpcApplet;

import java.applet.Applet;
import java.lang.reflect.Method;

public class DebugXmlRpcCaller extends ClientControllerApplet {
    private Applet iaa = null;
    private String iaaName = null;

    /**
     * Returns the cached applet if there is one. After a failed lookup it clears iaaName, so later
     * calls return null without asking the context again.
     */
    private Applet getIAApplet () {
	if (iaa != null) return iaa;
	if (iaaName != null) {
	    Applet a = getAppletContext().getApplet(iaaName);
	    if (a instanceof Applet) {
		iaa = a;
		return iaa;
	    } else {
		System.err.println("couldn't find iaa called "+iaaName);
		iaaName = null;
	    }
	}
	return null;
    }

    public void start() {
	super.start(); // print out an initialisation message
	iaaName = getParameter("iaa");
	// "NONE" or an empty value means no target applet.
	if ("NONE".equals(iaaName) || "".equals(iaaName)) iaaName = null;
    }

    public void processRequest (String request) {
	Object[] arguments = new Object[1];
	arguments[0] = request;
	Class[] classArray = new Class[1];
	classArray[0] = String.class;
	try {
	    // When no applet is found, this call throws inside the try block, and the exception is
	    // only printed.
	    Method m = getIAApplet().getClass().
		getMethod("showSystemText",classArray);
	    m.invoke(getIAApplet(),arguments);
	} catch (Exception e) {
	    System.err.println(e);
	}
	return;
    }
	
}
