package uk.ac.cam.cl.whb21.HTMLinteraction;

import com.sun.java.browser.dom.DOMAccessException;
import com.sun.java.browser.dom.DOMAccessor;
import com.sun.java.browser.dom.DOMAction;
import com.sun.java.browser.dom.DOMService;
import com.sun.java.browser.dom.DOMUnsupportedException;

import java.applet.Applet;

import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;

/**
 * Applet that writes an interaction log into the hosting page's DOM through the browser's DOM
 * service.
 */
public class InteractionApplet extends Applet {
	public static final String INTERACTION_SECTION_ID = "InteractionSection";

	protected DOMService domService = null;
	protected HTMLDocument document = null;
	protected HTMLElement interactionSection = null;

	protected Element currentSystemText;
	protected Element answermechanism;
	protected Element lastUserText;
	
	public void init() {
		String status = null;
		System.out.println("here");
			try
			{
			domService = DOMService.getService(this);
			// Page DOM access runs inside a DOMAction via invokeAndWait, so the fields below are
			// set before init returns.
			domService.invokeAndWait(
					new DOMAction() {
						public Object run(DOMAccessor accessor) {
							document = (HTMLDocument) accessor.getDocument(InteractionApplet.this);
							if (document == null)
							{
								System.out.println("document is null");				
							}
						      interactionSection
				              = (HTMLElement) document.getBody();
						      return null;
						}
					}
				);
			} catch (DOMUnsupportedException due) {
				System.out.println("DOMUnsupportedException");
			} catch (DOMAccessException dae) {
				System.out.println("DOMAccessException");
			}
	      getAppletContext().showStatus(status);

	}
	
	// Appends the student's text to the page as a logged input paragraph.
	public void studentSay(final String text)
	{
		final String finalText = text; 
	      try {
			// Requires init to have set domService, document and interactionSection.
			domService.invokeAndWait(new DOMAction() {
				public Object run(DOMAccessor accessor) {
				      // A text node, so markup characters in the student's text appear literally
				      // rather than being parsed.
				      Text textElement = document.createTextNode(finalText);
				      Element tagElement = document.createElement("p");
				      ((HTMLElement) tagElement).setClassName("logged_student_input"); 
				      tagElement.appendChild(textElement);
				      // Appends at the end of the body, so entries appear in call order.
				      interactionSection.appendChild(tagElement);
				      return null;}
			});
		} catch (DOMAccessException e) {
		}
	}
	public void systemSay(String text)
	{
		
	}
	public void systemMultiChoice(String text)
	{
		
	}

}
