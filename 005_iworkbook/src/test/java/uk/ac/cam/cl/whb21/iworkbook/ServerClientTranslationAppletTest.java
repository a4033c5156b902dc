/*
 * Checks the translation applet on a parsed page through three records: the text and HTML of the
 * interaction area's divs, the calls kept by the content applet, and the calls that the client
 * controller, set to run without a server, hands to printXmlRpcOutput. openPage builds a fresh
 * page before each test. Calling open again replaces that page with one whose translation applet
 * uses another caller.
 */
package uk.ac.cam.cl.whb21.iworkbook;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import browser.AppletPage;

public class ServerClientTranslationAppletTest {

	/**
	 * Holds Arrays.toString of each printXmlRpcOutput call's arguments, such as "[setValue, [x,
	 * 3]]": the call name, then its argument vector.
	 */
	private final List<String> sent = new ArrayList<String>();
	private AppletPage page;
	private ServerClientTranslationApplet sct;
	private ContentApplet content;

	@Before
	public void openPage() throws Exception {
		open("CCA");
	}

	/**
	 * caller names the applet that calls go through. "CCA" is the page's client controller, while
	 * a name with no applet, such as "NONE", leaves the translation applet with no caller.
	 */
	private void open(String caller) throws Exception {
		page = new AppletPage("<html><body><div id='IA_InteractionArea'><div id='IA_StudentTextDiv'></div>"
				+ "<div id='IA_SystemTextDiv'></div><div id='IA_SystemHtmlDiv'></div></div><div id='IA_InteractionLog'></div>"
				+ "<applet name='IAA' code='uk.ac.cam.cl.whb21.interactionArea.InteractionAreaApplet'><param name='AppletXmlRpcCaller' value='SCT'></applet>"
				+ "<applet name='SCT' code='uk.ac.cam.cl.whb21.iworkbook.ServerClientTranslationApplet'><param name='AppletXmlRpcCaller' value='" + caller + "'>"
				+ "<param name='InteractionAreaApplet' value='IAA'><param name='ContentApplet' value='Content'></applet>"
				+ "<applet name='CCA' code='uk.ac.cam.cl.whb21.xmlrpcApplet.ClientControllerApplet'><param name='NO_SERVER' value='TRUE'></applet>"
				+ "<applet name='Content' code='uk.ac.cam.cl.whb21.iworkbook.ContentApplet'></applet></body></html>");
		page.registerFunction("printXmlRpcOutput", args -> sent.add(Arrays.toString(args)));
		sct = (ServerClientTranslationApplet) page.getApplet("SCT");
		content = (ContentApplet) page.getApplet("Content");
	}

	private String text(String id) {
		return page.getDocument().getElementById(id).getTextContent();
	}

	private int count(String tag) {
		return page.getDocument().getElementById("IA_SystemHtmlDiv").getElementsByTagName(tag).getLength();
	}

	@Test
	public void rendersIntoTheInteractionArea() throws Exception {
		sct.prompt("Welcome");
		assertEquals("Welcome", text("IA_SystemTextDiv"));
		sct.showList("Variables", new String[] {"x", "y"});
		assertEquals("Variables", text("IA_SystemTextDiv"));
		assertEquals(2, count("li"));
		sct.showUrlList("Help", new Vector<String>(Arrays.asList("a.html", "b.html")), new Vector<String>(Arrays.asList("A", "B")));
		// Two links and the text "AB" show that showUrlList replaced the earlier list instead of
		// adding to it.
		assertEquals(2, count("a"));
		assertEquals("AB", text("IA_SystemHtmlDiv"));
		sct.retractionPrompt(new String[] {"/x", "/y"}, new String[] {"x = 3", "y = 4"});
		assertEquals("Please choose a variable to retract:", text("IA_SystemTextDiv"));
		assertEquals(3, count("input"));
	}

	@Test
	public void studentInputTellsContentThenCaller() throws Exception {
		sct.studentInput("setValue x 3");
		assertEquals(Arrays.asList("setValue x 3"), content.told);
		// setValue is applied to the content applet and also forwarded, split into the command
		// word and the rest of the words.
		assertEquals(Arrays.asList("[setValue, [x, 3]]"), sent);
		sct.studentInput("hint please");
		assertEquals(1, content.told.size());
		assertEquals("[hint, [please]]", sent.get(1));
		// Blank and null input are dropped, so sent keeps its two entries.
		sct.studentInput("   ");
		sct.studentInput(null);
		assertEquals(2, sent.size());
	}

	@Test
	public void studentInputWithoutCallerSaysSo() throws Exception {
		open("NONE");
		sct.studentInput("setValue x 3");
		assertEquals(Arrays.asList("setValue x 3"), content.told);
		assertEquals("No registered xmlRpcCaller!", text("IA_SystemTextDiv"));
	}

	@Test
	public void callsShowTheStudentsTextAndForward() throws Exception {
		sct.actionCall("check", new Vector<String>(Arrays.asList("x", "y")));
		assertEquals("check x y", text("IA_StudentTextDiv"));
		// With no server, the client controller's returnCall gives null, but the call is still
		// shown and forwarded.
		assertNull(sct.returnCall("ask", new Vector<String>()));
		assertEquals("ask", text("IA_StudentTextDiv"));
		assertEquals(Arrays.asList("[check, [x, y]]", "[ask, []]"), sent);
	}

	/**
	 * Builds one step as playContradiction reads it: rule is "rule " plus the id, and participants
	 * is a vector of step ids.
	 */
	private static Hashtable<String, Object> step(String id, String description, String path, String... participants) {
		Hashtable<String, Object> step = new Hashtable<String, Object>();
		step.put("id", id);
		step.put("description", description);
		step.put("highlightPath", path);
		step.put("rule", "rule " + id);
		step.put("participants", new Vector<String>(Arrays.asList(participants)));
		return step;
	}

	@Test
	public void contradictionStepsHighlight() throws Exception {
		sct.highlight("/z", "FF0000");
		assertEquals(Arrays.asList("setAttribute /z color FF0000"), content.told);
		content.told.clear();

		Vector<Hashtable<String, Object>> steps = new Vector<Hashtable<String, Object>>();
		// This step is listed first but played second: step() shows step "2" first, then step
		// "10", which names "2" as its participant.
		steps.add(step("10", "x is 4", "/y", "2"));
		steps.add(step("2", "x is 3", "/x"));
		sct.playContradiction("x cannot be 3 and 4", steps);
		assertEquals("x cannot be 3 and 4", text("IA_SystemTextDiv"));
		sct.step();
		assertEquals("x is 3", text("IA_SystemTextDiv"));
		assertEquals(Arrays.asList("setAttribute /x color AAAA00"), content.told);
		sct.step();
		assertEquals("x is 4", text("IA_SystemTextDiv"));
		// The HTML div holds step 10's rule followed by its participant's description.
		assertEquals("rule 10x is 3", text("IA_SystemHtmlDiv"));
		// On the second step the previous path /x is recoloured 559999 and the current path /y
		// gets AAAA00. Then the participant's path /x gets FF9900.
		assertEquals(Arrays.asList("setAttribute /x color AAAA00", "setAttribute /x color 559999",
				"setAttribute /y color AAAA00", "setAttribute /x color FF9900"), content.told);
		content.told.clear();
		sct.studentInput("hint");
		// Later student input clears each coloured path with a null colour. containsAll leaves the
		// order and any repeats of these calls unchecked.
		assertTrue(content.told.containsAll(Arrays.asList("setAttribute /x color null", "setAttribute /y color null")));
	}
}
