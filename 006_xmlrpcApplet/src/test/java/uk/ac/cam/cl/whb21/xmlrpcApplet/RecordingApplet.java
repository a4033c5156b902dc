/*
 * Records, on the calls list, what the tests passed to each of its methods.
 */
package uk.ac.cam.cl.whb21.xmlrpcApplet;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * An applet of the page that records the calls it gets.
 */
public class RecordingApplet extends Applet {

	final List<Object> calls = new ArrayList<Object>();

	public void prompt(String text) {
		calls.add("prompt " + text);
	}

	public void showSystemText(String text) {
		calls.add("showSystemText " + text);
	}

	/**
	 * Adds four entries; the last joins the three scalar arguments with spaces, e.g. "7 true 0.5".
	 */
	public void showList(String title, Vector items, Hashtable options, Integer count, Boolean on, Double ratio) {
		calls.add(title);
		calls.add(items);
		calls.add(options);
		calls.add(count + " " + on + " " + ratio);
	}
}
