package com.sun.java.browser.dom;

import java.applet.Applet;

import browser.AppletPage;

/**
 * Stand-in for the Java plug-in's DOM service: runs actions on the DOM of the page
 * ({@link AppletPage}) that hosts an applet.
 */
public class DOMService {

	private final AppletPage page;

	private DOMService(AppletPage page) {
		this.page = page;
	}

	/**
	 * The service of the page hosting the applet.
	 */
	public static DOMService getService(Object applet) throws DOMUnsupportedException {
		if (applet instanceof Applet && ((Applet) applet).getAppletContext() instanceof AppletPage) {
			return new DOMService((AppletPage) ((Applet) applet).getAppletContext());
		}
		throw new DOMUnsupportedException("not hosted by a page: " + applet);
	}

	/**
	 * Runs the action at once and gives its result.
	 */
	public Object invokeAndWait(DOMAction action) throws DOMAccessException {
		try {
			return action.run(new DOMAccessor() {
				public Object getDocument(Object applet) {
					return page.getDocument();
				}
			});
		} catch (RuntimeException e) {
			throw new DOMAccessException(e.toString());
		}
	}
}
