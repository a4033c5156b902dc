package uk.ac.cam.cl.whb21.iworkbook;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.List;

/**
 * A page's content applet that records what it is told.
 */
public class ContentApplet extends Applet {

	final List<String> told = new ArrayList<String>();

	public void setValue(String path, String value) {
		told.add("setValue " + path + " " + value);
	}

	public void setAttribute(String path, String name, String value) {
		told.add("setAttribute " + path + " " + name + " " + value);
	}
}
