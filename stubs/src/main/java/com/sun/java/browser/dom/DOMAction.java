package com.sun.java.browser.dom;

/**
 * Stand-in for the Java plug-in's DOM action: work to run on the page's DOM.
 */
public interface DOMAction {

	Object run(DOMAccessor accessor);
}
