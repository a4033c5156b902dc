package examples;

import java.applet.Applet;

/**
 * The page's own content applet: prints what it is told.
 */
public class ContentApplet extends Applet {

	public void setValue(String path, String value) {
		System.out.println("Content: setValue " + path + " " + value);
	}

	public void setAttribute(String path, String name, String value) {
		System.out.println("Content: setAttribute " + path + " " + name + " " + value);
	}
}
