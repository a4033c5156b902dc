package xmlrpcserver;

import java.net.InetAddress;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;

/**
 * Stand-in for the XML-RPC server that the client controller applet talks to: an XML-RPC
 * server on a loopback port that answers each call with a Vector of one methodCall request,
 * "&lt;applet&gt;.prompt" with the text "received &lt;method&gt; &lt;args…&gt;".
 */
public class PromptServer implements XmlRpcHandler {

	private final WebServer server;
	private final String applet;

	/**
	 * @param port
	 *            The loopback port to listen on
	 * @param applet
	 *            The name of the applet the answers are for
	 */
	public PromptServer(int port, String applet) {
		this.applet = applet;
		server = new WebServer(port, InetAddress.getLoopbackAddress());
		server.addHandler("$default", this);
		server.start();
	}

	public Object execute(String method, Vector params) {
		StringBuilder text = new StringBuilder("received ").append(method);
		for (Object param : params) {
			text.append(' ').append(param);
		}
		String escaped = text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		Vector<String> answer = new Vector<String>();
		answer.add("<?xml version=\"1.0\"?><methodCall><methodName>" + applet + ".prompt</methodName>"
				+ "<params><param><value><string>" + escaped + "</string></value></param></params></methodCall>");
		return answer;
	}

	public void shutdown() {
		server.shutdown();
	}
}
