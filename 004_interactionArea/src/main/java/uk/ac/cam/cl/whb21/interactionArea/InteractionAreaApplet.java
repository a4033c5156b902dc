/*
 * Mirrors student and system utterances into elements of the host web page through the browser's
 * JavaScript bridge, and passes named actions on to another applet on the same page. init must run
 * first: it fetches the window and looks up the page elements by id, and every later method uses
 * those handles. start then finds the caller applet named by a parameter. Each show method
 * replaces the single paragraph in its display div and appends a separate copy to the shared log,
 * so the log accumulates the whole exchange.
 */
package uk.ac.cam.cl.whb21.interactionArea;

import java.applet.Applet;
import java.util.Vector;

import netscape.javascript.JSObject;

import uk.ac.cam.cl.whb21.xmlrpcApplet.AppletXmlRpcCaller;

//this applet runs in the browser, for the InteractionArea.
public class InteractionAreaApplet extends Applet {
	JSObject window, document, interactionAreaHtml, log, studentTextDiv, systemTextDiv, systemHtmlDiv;
	/**
	 * These stay null until the first show call, so the div is only cleared from the second
	 * utterance onward.
	 */
	JSObject currentStudentText = null, currentSystemText = null, currentSystemHtml = null;
	//used to pass server calls onto the server...
	AppletXmlRpcCaller xmlRpcCaller;	

	private JSObject getDocumentElement(String id) {
	    // The id is spliced inside double quotes in the evaluated script, and null comes back when
	    // no element has that id.
	    Object o = window.eval("document.getElementById(\"" + id + "\");");
	    if (o == null) {
	        System.out.println("IAA; " + id + " is null");
	        return null;
	    }
	    System.out.println("IAA: " + id + " is a " + o.getClass().getName());
	    return (JSObject)o;
	}	

	public void init() {
		System.out.println("InteractionAreaApplet init");
		
		window = JSObject.getWindow(this);
		document = (JSObject)window.getMember("document");  
		
				
		//initialising doms
		
		System.out.println("IAA looking for document elements");
		interactionAreaHtml = getDocumentElement("IA_InteractionArea");
		log = getDocumentElement("IA_InteractionLog");
		studentTextDiv = getDocumentElement("IA_StudentTextDiv");
		systemTextDiv = getDocumentElement("IA_SystemTextDiv");
		systemHtmlDiv = getDocumentElement("IA_SystemHtmlDiv");
	}
	
	public void start() {		
		try { 
			// The parameter holds the name of another applet in this page's context; if it is
			// absent, xmlRpcCaller stays null and serverCall does nothing.
			String paramval = getParameter("AppletXmlRpcCaller");
			if (paramval != null && (!paramval.equals("") || paramval.equals("NONE")))
				xmlRpcCaller = (AppletXmlRpcCaller)getAppletContext().getApplet(paramval);
	        
		} catch (Exception e) {
		    System.err.println("Exeption in InteractionAreaApplet.start :" + e);
		}
	}			
		
	private JSObject createTextPara(String content, String styleClass) {
        //<p class="student">this is a student utterance</p>
		JSObject p = (JSObject)window.eval("document.createElement(\"p\");");
		//create a placeholder text node, then set its contents
		JSObject text = (JSObject)window.eval("document.createTextNode(\"tmp\");");
		// Setting nodeValue passes the content as data rather than through evaluated script text,
		// so quotes or markup in it are not parsed.
		try {
			text.setMember("nodeValue", content);
		} catch (Exception e) {
			//the exception is ignored and the paragraph is still built
			System.out.println("Ignoring exception when trying to set member nodeValue: " + e);
		}		
		Object[] args = new Object[1];
		args[0] = text;
		try {
			p.setMember("className", styleClass);
		} catch (Exception e) {
			System.out.println("Ignoring exception when trying to set member className: " + e);
		}		
		p.call("appendChild", args);
		return p;			
	}
	
	public void clearStudentText() {
		studentTextDiv.setMember("innerHTML", "");
	}
	
	public void clearSystemText() {
		systemTextDiv.setMember("innerHTML", "");
	}
		
	public void showStudentText(String content) {
		// Clearing wipes all of the div's innerHTML, so the div only ever shows the latest
		// utterance.
		if (currentStudentText != null)
			clearStudentText();
		
		JSObject p = createTextPara(content, "student");
		Object[] args = new Object[1];
		args[0] = p;		
		studentTextDiv.call("appendChild", args);
		currentStudentText = p;
		
		// A second paragraph is built because a DOM node has one parent, and appending the first
		// to the log would move it out of the div.
		p = createTextPara(content, "student");
		args[0] = p;
		log.call("appendChild", args);
	}	
	
	public void showSystemText(String content) {
		if (currentSystemText != null)
			clearSystemText();
		
		JSObject p = createTextPara(content, "system");
		Object[] args = new Object[1];
		args[0] = p;		

		systemTextDiv.call("appendChild", args);
		currentSystemText = p;
		
		p = createTextPara(content, "system");
		args[0] = p;
		log.call("appendChild", args);		
	}	
		
	public void showSystemHtml(String html) {
		systemHtmlDiv.setMember("innerHTML", html);
	}
	
	public void clearSystemHtml() {
		// Setting innerHTML to an empty string removes all child content.
		showSystemHtml("");
	}
	
	//Calls the server to perform an action.
	public void serverCall(String name, Vector args) {
		// This is null when start found no applet by that name, and the call is silently dropped.
		if (xmlRpcCaller != null)
			xmlRpcCaller.actionCall(name, args);
	}	
}
