/*
 * Tests the client controller applet in three ways: against a real prompt server, with no server,
 * and by feeding it responses directly. It also tests the request parser and the debug caller.
 * Every page holds the controller under test, a debug caller pointed at the recording applet, and
 * that recorder. The recorder's calls list shows which requests were carried out and with which
 * argument types.
 */
package uk.ac.cam.cl.whb21.xmlrpcApplet;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import browser.AppletPage;
import xmlrpcserver.PromptServer;

public class ClientControllerAppletTest {

	/**
	 * Formats a methodCall from a method name and the param elements, which are already built.
	 */
	private static final String CALL = "<methodCall><methodName>%s</methodName><params>%s</params></methodCall>";
	/**
	 * Six params: an untyped value, an array of a string and an i4, a struct, an int, a boolean
	 * and a double.
	 */
	private static final String LIST_PARAMS = "<param><value>Vars</value></param>"
			+ "<param><value><array><data><value><string>x</string></value><value><i4>3</i4></value></data></array></value></param>"
			+ "<param><value><struct><member><name>colour</name><value><string>red</string></value></member></struct></value></param>"
			+ "<param><value><int>7</int></value></param><param><value><boolean>1</boolean></value></param>"
			+ "<param><value><double>0.5</double></value></param>";

	private final List<String> printed = new ArrayList<String>();

	private AppletPage page(String ccaParams) throws Exception {
		AppletPage page = new AppletPage("<html><body>"
				+ "<applet name='CCA' code='uk.ac.cam.cl.whb21.xmlrpcApplet.ClientControllerApplet'>" + ccaParams + "</applet>"
				+ "<applet name='Debug' code='uk.ac.cam.cl.whb21.xmlrpcApplet.DebugXmlRpcCaller'><param name='iaa' value='Rec'></applet>"
				+ "<applet name='Rec' code='uk.ac.cam.cl.whb21.xmlrpcApplet.RecordingApplet'></applet></body></html>");
		page.registerFunction("printXmlRpcOutput", args -> printed.add(Arrays.toString(args)));
		return page;
	}

	@Test
	public void callsGoToTheServerAndItsRequestsAreCarriedOut() throws Exception {
		int port;
		// Binds port 0 so the system picks a free port, then closes the socket so the server can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		PromptServer server = new PromptServer(port, "Rec");
		try {
			AppletPage page = page("<param name='PORT' value='" + port + "'><param name='URI' value='/RPC2'>");
			ClientControllerApplet cca = (ClientControllerApplet) page.getApplet("CCA");
			cca.actionCall("setValue", new Vector<String>(Arrays.asList("x", "3")));
			// The server answers the call with a request to Rec's prompt, and the controller
			// carries it out. The recorder therefore shows the call as the server received it.
			assertEquals(Arrays.asList("prompt received setValue x 3"), ((RecordingApplet) page.getApplet("Rec")).calls);
			// returnCall hands back the server's response, which is checked here only for the
			// returned string.
			assertTrue(cca.returnCall("hint", new Vector<String>()).toString().contains("<string>received hint</string>"));
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void noServerHandsCallsToThePage() throws Exception {
		ClientControllerApplet cca = (ClientControllerApplet) page("<param name='NO_SERVER' value='TRUE'>").getApplet("CCA");
		cca.actionCall("say", new Vector<String>(Arrays.asList("\"hi\"")));
		// Without a server, double quotes in the arguments reach the page escaped as &quot;.
		assertEquals(Arrays.asList("[say, [&quot;hi&quot;]]"), printed);
	}

	@Test
	public void testResponsesAreCarriedOutWithTheirTypes() throws Exception {
		AppletPage page = page("");
		RecordingApplet rec = (RecordingApplet) page.getApplet("Rec");
		ClientControllerApplet cca = (ClientControllerApplet) page.getApplet("CCA");
		// The method name is split at the dot into an applet name and a method. The params arrive
		// as String, Vector, Hashtable, Integer, Boolean and Double, and the i4 inside the array
		// becomes the Integer 3.
		cca.testResponseCall(String.format(CALL, "Rec.showList", LIST_PARAMS));
		Hashtable<String, String> colour = new Hashtable<String, String>();
		colour.put("colour", "red");
		assertEquals(Arrays.asList("Vars", new Vector<Object>(Arrays.asList("x", 3)), colour, "7 true 0.5"), rec.calls);

		rec.calls.clear();
		// An unknown applet, an unknown method and an argument of the wrong type each make the
		// controller do nothing, without throwing.
		cca.testResponseCall(String.format(CALL, "Nobody.prompt", "<param><value>hi</value></param>"));
		cca.testResponseCall(String.format(CALL, "Rec.nothing", "<param><value>hi</value></param>"));
		cca.testResponseCall(String.format(CALL, "Rec.prompt", "<param><value><int>1</int></value></param>"));
		assertTrue(rec.calls.isEmpty());
	}

	@Test
	public void simplifiedXmlRpcParsesMethodCalls() throws Exception {
		SimplifiedXmlRpc rpc = new SimplifiedXmlRpc();
		rpc.parse(new StringReader(String.format(CALL, "A.b", LIST_PARAMS)));
		assertEquals("A.b", rpc.methodName);
		assertEquals(6, rpc.requestParams.size());
		assertEquals(Vector.class, rpc.requestParams.get(1).getClass());
		assertEquals(Hashtable.class, rpc.requestParams.get(2).getClass());
		assertEquals(Arrays.asList(Integer.class, Boolean.class, Double.class), Arrays.asList(rpc.requestParams.get(3).getClass(),
				rpc.requestParams.get(4).getClass(), rpc.requestParams.get(5).getClass()));
	}

	@Test
	public void debugCallerShowsTheRequest() throws Exception {
		AppletPage page = page("");
		String request = String.format(CALL, "Rec.prompt", "<param><value>debug test</value></param>");
		((DebugXmlRpcCaller) page.getApplet("Debug")).testResponseCall(request);
		// The debug caller shows the whole request text as system text on the applet that its iaa
		// parameter names.
		assertEquals(Arrays.asList("showSystemText " + request), ((RecordingApplet) page.getApplet("Rec")).calls);
	}
}
