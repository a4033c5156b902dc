/*
 * Runs the page from the page.html resource, with a prompt server on port 8089 and a
 * printXmlRpcOutput function that prints. It then exercises each applet in turn: the interaction
 * log; the translation applet's prompts, lists, student input, calls and a two-step contradiction;
 * the debug caller; and a client controller with no server. It ends by printing the page body,
 * which shows what the applets wrote into the DOM.
 */
package examples;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import uk.ac.cam.cl.whb21.HTMLinteraction.InteractionApplet;
import uk.ac.cam.cl.whb21.iworkbook.ServerClientTranslationApplet;
import uk.ac.cam.cl.whb21.xmlrpcApplet.ClientControllerApplet;
import uk.ac.cam.cl.whb21.xmlrpcApplet.DebugXmlRpcCaller;
import browser.AppletPage;
import xmlrpcserver.PromptServer;

/**
 * Opens page.html in the stand-in browser with the stand-in XML-RPC server on its port, does
 * what the page's script would, then prints the page body.
 */
public class AppletPageExample {

	/**
	 * participants is left out of the step when it is null, so the first step here has no
	 * participants key.
	 */
	private static Hashtable<String, Object> step(String id, String description, String path, Vector<String> participants) {
		Hashtable<String, Object> step = new Hashtable<String, Object>();
		step.put("id", id);
		step.put("description", description);
		step.put("highlightPath", path);
		step.put("rule", "rule " + id);
		if (participants != null) step.put("participants", participants);
		return step;
	}

	public static void main(String[] args) throws Exception {
		// The server is started before the page is built, so it already exists when the applets
		// call it.
		PromptServer server = new PromptServer(8089, "SCT");
		String html;
		try (InputStream in = AppletPageExample.class.getResourceAsStream("/page.html")) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		AppletPage page = new AppletPage(html);
		// Returns null, so the calling applet gets nothing back from this function.
		page.registerFunction("printXmlRpcOutput", a -> {
			System.out.println("page script: printXmlRpcOutput" + Arrays.toString(a));
			return null;
		});

		System.out.println("== the interaction log applet");
		InteractionApplet log = (InteractionApplet) page.getApplet("Log");
		log.studentSay("x is 3");
		log.systemSay("Why is x 3?");
		log.systemMultiChoice("a) because y is 3  b) a guess");
		log.systemMultiChoice("a) because y is 3  b) a guess  c) not sure");

		System.out.println("== the translation applet shows prompts and lists");
		ServerClientTranslationApplet sct = (ServerClientTranslationApplet) page.getApplet("SCT");
		sct.prompt("Welcome");
		sct.showList("Variables", new String[] {"x", "y"});
		sct.showUrlList("Help", new String[] {"help.html"}, new String[] {"How to start"});
		sct.retractionPrompt(new String[] {"/x", "/y"}, new String[] {"x = 3", "y = 4"});

		System.out.println("== studentInput(\"setValue x 3\") through the server");
		sct.studentInput("setValue x 3");
		System.out.println("== actionCall(\"check\", [x]) shows the student's text and goes to the server");
		sct.actionCall("check", new Vector<String>(Arrays.asList("x")));

		System.out.println("== a contradiction in two steps");
		Vector<Hashtable<String, Object>> steps = new Vector<Hashtable<String, Object>>();
		steps.add(step("1", "x is 3", "/x", null));
		// Step 2 names step 1 as its participant, and the two step() calls below play both steps.
		steps.add(step("2", "x is 4 by y", "/y", new Vector<String>(Arrays.asList("1"))));
		sct.playContradiction("x cannot be both 3 and 4", steps);
		sct.step();
		sct.step();

		System.out.println("== the debug caller shows a request");
		((DebugXmlRpcCaller) page.getApplet("Debug")).processRequest("<methodCall><methodName>SCT.prompt</methodName></methodCall>");

		System.out.println("== the client controller with NO_SERVER=TRUE");
		((ClientControllerApplet) page.getApplet("NoServerCCA")).actionCall("hint", new Vector<String>(Arrays.asList("x")));

		System.out.println("== the page body");
		System.out.println(page.bodyHtml());
		// System.exit ends the process even if threads started by the applets or the server are
		// still running after shutdown.
		server.shutdown();
		System.exit(0);
	}
}
