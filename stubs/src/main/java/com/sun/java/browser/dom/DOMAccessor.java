package com.sun.java.browser.dom;

/**
 * Stand-in for the Java plug-in's DOM accessor: gives the document of the hosting page.
 */
public interface DOMAccessor {

	Object getDocument(Object applet);
}
