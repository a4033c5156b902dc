/*
 * Builds a page with the interaction area divs, an InteractionAreaApplet and a
 * ClientControllerApplet running with NO_SERVER. It checks that student and system texts replace
 * their div's content while adding up in the log, that system HTML is parsed into elements and
 * that clears empty the divs. Server calls must reach the page's printXmlRpcOutput function
 * through the named caller applet, and go nowhere when the caller is NONE.
 */
package uk.ac.cam.cl.whb21.interactionArea;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Node;

import browser.AppletPage;

public class InteractionAreaAppletTest {

	/**
	 * The element ids the area applet writes into.
	 */
	private static final String AREA = "<div id='IA_InteractionArea'><div id='IA_StudentTextDiv'></div>"
			+ "<div id='IA_SystemTextDiv'></div><div id='IA_SystemHtmlDiv'></div></div><div id='IA_InteractionLog'></div>";

	/**
	 * One entry per printXmlRpcOutput call, holding its arguments as text.
	 */
	private final List<String> sent = new ArrayList<String>();

	/**
	 * caller names the applet to forward server calls to, through the AppletXmlRpcCaller
	 * parameter.
	 */
	private AppletPage page(String caller) throws Exception {
		AppletPage page = new AppletPage("<html><body>" + AREA
				+ "<applet name='IAA' code='uk.ac.cam.cl.whb21.interactionArea.InteractionAreaApplet.class'><param name='AppletXmlRpcCaller' value='" + caller + "'></applet>"
				+ "<applet name='CCA' code='uk.ac.cam.cl.whb21.xmlrpcApplet.ClientControllerApplet.class'><param name='NO_SERVER' value='TRUE'></applet>"
				+ "</body></html>");
		page.registerFunction("printXmlRpcOutput", args -> sent.add(Arrays.toString(args)));
		return page;
	}

	/**
	 * Flattens a node's children into "<name attribute>text" without closing tags, showing only
	 * the first attribute; a node with no children gives "".
	 */
	private static String html(AppletPage page, String id) {
		Node node = page.getDocument().getElementById(id);
		StringBuilder text = new StringBuilder();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			text.append('<').append(child.getNodeName().toLowerCase()).append(child.getAttributes().getLength() > 0 ? " " + child.getAttributes().item(0) : "")
				.append('>').append(child.getTextContent());
		}
		return text.toString();
	}

	@Test
	public void showsTextsAndHtmlAndForwardsServerCalls() throws Exception {
		AppletPage page = page("CCA");
		InteractionAreaApplet iaa = (InteractionAreaApplet) page.getApplet("IAA");
		iaa.showStudentText("x is <b>3</b>");
		iaa.showStudentText("y is 4");
		iaa.showSystemText("Why?");
		// The student div holds only the latest student text.
		assertEquals("<p class=\"student\">y is 4", html(page, "IA_StudentTextDiv"));
		assertEquals("<p class=\"system\">Why?", html(page, "IA_SystemTextDiv"));
		// The log keeps all three lines in order, and "<b>3</b>" survives as literal text.
		assertEquals("<p class=\"student\">x is <b>3</b><p class=\"student\">y is 4<p class=\"system\">Why?", html(page, "IA_InteractionLog"));

		iaa.showSystemHtml("<ul><li>one</li></ul>");
		// System HTML is parsed: the div holds a ul element whose text is "one".
		assertEquals("<ul>one", html(page, "IA_SystemHtmlDiv"));
		iaa.clearSystemHtml();
		iaa.clearStudentText();
		iaa.clearSystemText();
		assertEquals("", html(page, "IA_SystemHtmlDiv") + html(page, "IA_StudentTextDiv") + html(page, "IA_SystemTextDiv"));

		iaa.serverCall("check", new Vector<String>(Arrays.asList("x")));
		// The call reaches printXmlRpcOutput as the method name followed by its argument list.
		assertEquals(Arrays.asList("[check, [x]]"), sent);
	}

	@Test
	public void callerOfNoneTakesNoServerCalls() throws Exception {
		AppletPage page = page("NONE");
		((InteractionAreaApplet) page.getApplet("IAA")).serverCall("check", new Vector<String>());
		// With caller NONE the call is dropped and nothing is recorded.
		assertTrue(sent.isEmpty());
	}
}
