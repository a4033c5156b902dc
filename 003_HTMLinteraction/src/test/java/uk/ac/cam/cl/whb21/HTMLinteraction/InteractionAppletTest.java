/*
 * Loads InteractionApplet in an AppletPage and checks what its say methods add to the page body.
 * Student and system lines each become a classed paragraph with literal text, and multi-choice
 * text goes into a single answer_mechanism div that a later call replaces.
 */
package uk.ac.cam.cl.whb21.HTMLinteraction;

import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import browser.AppletPage;

public class InteractionAppletTest {

	@Test
	public void sayingAddsToThePage() throws Exception {
		AppletPage page = new AppletPage("<html><body><applet name='Log' code='uk.ac.cam.cl.whb21.HTMLinteraction.InteractionApplet.class'></applet></body></html>");
		InteractionApplet log = (InteractionApplet) page.getApplet("Log");
		// Angle brackets stay as text and do not become elements.
		log.studentSay("x is <3>");
		log.systemSay("Why?");
		log.systemMultiChoice("a) yes b) no");
		// The second multi-choice call leaves one div holding its own text only.
		log.systemMultiChoice("a) 3 b) 4");

		NodeList p = page.getDocument().getBody().getElementsByTagName("p");
		// Multi-choice calls add no paragraphs.
		assertEquals(2, p.getLength());
		assertEquals("logged_student_input", ((Element) p.item(0)).getAttribute("class"));
		assertEquals("x is <3>", p.item(0).getTextContent());
		assertEquals("logged_system_output", ((Element) p.item(1)).getAttribute("class"));
		// currentSystemText is the paragraph of the last system line.
		assertSame(p.item(1), log.currentSystemText);
		NodeList div = page.getDocument().getBody().getElementsByTagName("div");
		assertEquals(1, div.getLength());
		assertEquals("answer_mechanism", ((Element) div.item(0)).getAttribute("class"));
		assertEquals("a) 3 b) 4", div.item(0).getTextContent());
		assertSame(div.item(0), log.answermechanism);
	}
}
