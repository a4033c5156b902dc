package netscape.javascript;

import java.applet.Applet;

import browser.AppletPage;

/**
 * Stand-in for the Java plug-in's JavaScript object: an object of the page
 * ({@link AppletPage}) that hosts an applet.
 */
public abstract class JSObject {

	/**
	 * The window of the page hosting the applet.
	 */
	public static JSObject getWindow(Applet applet) {
		return ((AppletPage) applet.getAppletContext()).getWindow();
	}

	public abstract Object call(String methodName, Object[] args);

	public abstract Object eval(String script);

	public abstract Object getMember(String name);

	public abstract void setMember(String name, Object value);
}
