package com.sun.java.browser.dom;

/**
 * Stand-in for the Java plug-in's DOMAccessException.
 */
@SuppressWarnings("serial")
public class DOMAccessException extends Exception {

	public DOMAccessException(String message) {
		super(message);
	}
}
