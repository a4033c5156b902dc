/*
 * Gives applets the page's window, its document and DOM nodes as script objects backed by the
 * page's DOM.
 */
package browser;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.javascript.JSObject;

import org.cyberneko.html.parsers.DOMFragmentParser;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.xml.sax.InputSource;

/**
 * Stand-in for the browser's script objects: the window of an {@link AppletPage}, or a node of
 * its DOM, with the few script calls the applets make.
 */
class PageObject extends JSObject {

	private static final Pattern DOCUMENT_CALL = Pattern.compile("document\\.(getElementById|createElement|createTextNode)\\(\"([^\"]*)\"\\);?");

	private final AppletPage page;
	private final Node node; // null for the window

	PageObject(AppletPage page, Node node) {
		this.page = page;
		this.node = node;
	}

	@Override
	public Object getMember(String name) {
		if (node == null && name.equals("document")) {
			return new PageObject(page, page.getDocument());
		}
		throw new IllegalArgumentException("no member " + name);
	}

	@Override
	public Object eval(String script) {
		// Only a single document.getElementById, createElement or createTextNode call with a
		// quoted argument is understood, whereas a browser's eval runs any JavaScript.
		Matcher m = DOCUMENT_CALL.matcher(script.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("script not understood: " + script);
		}
		HTMLDocument document = page.getDocument();
		Node result;
		if (m.group(1).equals("getElementById")) {
			result = document.getElementById(m.group(2));
		} else if (m.group(1).equals("createElement")) {
			result = document.createElement(m.group(2));
		} else {
			result = document.createTextNode(m.group(2));
		}
		return result == null ? null : new PageObject(page, result);
	}

	@Override
	public void setMember(String name, Object value) {
		if (name.equals("nodeValue")) {
			node.setNodeValue((String) value);
		} else if (name.equals("className")) {
			((HTMLElement) node).setClassName((String) value);
		} else if (name.equals("innerHTML")) {
			while (node.getFirstChild() != null) {
				node.removeChild(node.getFirstChild());
			}
			try {
				DocumentFragment fragment = page.getDocument().createDocumentFragment();
				new DOMFragmentParser().parse(new InputSource(new StringReader((String) value)), fragment);
				node.appendChild(fragment);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			throw new IllegalArgumentException("no member " + name);
		}
	}

	@Override
	public Object call(String methodName, Object[] args) {
		if (node == null) {
			return page.callFunction(methodName, args);
		}
		if (methodName.equals("appendChild")) {
			return new PageObject(page, node.appendChild(((PageObject) args[0]).node));
		}
		throw new IllegalArgumentException("no method " + methodName);
	}
}
