package com.sun.java.browser.dom;

/**
 * Stand-in for the Java plug-in's DOMUnsupportedException.
 */
@SuppressWarnings("serial")
public class DOMUnsupportedException extends Exception {

	public DOMUnsupportedException(String message) {
		super(message);
	}
}
