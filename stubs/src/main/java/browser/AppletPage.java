/*
 * Parses a page's HTML into a DOM and creates the applets its applet tags name, passing each its
 * param values. It initialises those applets and lets applets and scripts work on that DOM through
 * its window.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import netscape.javascript.JSObject;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.InputSource;

/**
 * Stand-in for a browser with the Java plug-in: a page parsed with NekoHTML into an HTML DOM,
 * hosting the applets its {@code <applet name=… code=…>} elements name, with their
 * {@code <param>}s. It is their AppletContext and AppletStub; it calls every applet's init, then
 * every start. Its window ({@link JSObject#getWindow}) works on the same DOM and runs the
 * functions the page's script registers.
 */
public class AppletPage implements AppletContext {

	private final HTMLDocument document;
	private final Map<String, Applet> applets = new LinkedHashMap<String, Applet>();
	private final Map<String, Function<Object[], Object>> functions = new HashMap<String, Function<Object[], Object>>();
	private final JSObject window = new PageObject(this, null);
	private final URL codeBase;

	public AppletPage(String html) throws Exception {
		codeBase = new URL("http://localhost/");
		DOMParser parser = new DOMParser();
		parser.parse(new InputSource(new StringReader(html)));
		document = (HTMLDocument) parser.getDocument();

		NodeList tags = document.getElementsByTagName("applet");
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			String code = tag.getAttribute("code").replaceFirst("\\.class$", "");
			Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
			applet.setStub(stub(applet, tag));
			applets.put(tag.getAttribute("name"), applet);
		}
		for (Applet applet : applets.values()) applet.init();
		for (Applet applet : applets.values()) applet.start();
	}

	private AppletStub stub(final Applet applet, final Element tag) {
		final Map<String, String> params = new HashMap<String, String>();
		NodeList children = tag.getElementsByTagName("param");
		for (int i = 0; i < children.getLength(); i++) {
			Element param = (Element) children.item(i);
			params.put(param.getAttribute("name"), param.getAttribute("value"));
		}
		return new AppletStub() {
			public boolean isActive() {
				// Always true here, even during init, whereas the Java plug-in marks an applet
				// active only just before start.
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String name) {
				return params.get(name);
			}

			public AppletContext getAppletContext() {
				return AppletPage.this;
			}

			public void appletResize(int width, int height) {
			}
		};
	}

	public HTMLDocument getDocument() {
		return document;
	}

	public JSObject getWindow() {
		return window;
	}

	/**
	 * The page's script registers a function that applets call on the window.
	 */
	public void registerFunction(String name, Function<Object[], Object> function) {
		functions.put(name, function);
	}

	Object callFunction(String name, Object[] args) {
		Function<Object[], Object> function = functions.get(name);
		if (function == null) {
			throw new IllegalArgumentException("no function " + name);
		}
		return function.apply(args);
	}

	/**
	 * The page body as HTML.
	 */
	public String bodyHtml() throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "html");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter html = new StringWriter();
		transformer.transform(new DOMSource((Node) document.getBody()), new StreamResult(html));
		return html.toString();
	}

	public Applet getApplet(String name) {
		return applets.get(name);
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(applets.values());
	}

	public void showStatus(String status) {
		if (status != null) System.out.println("status: " + status);
	}

	/**
	 * Returns null for any URL, as getImage does below, where a browser's context loads the clip
	 * or image from that URL.
	 */
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
