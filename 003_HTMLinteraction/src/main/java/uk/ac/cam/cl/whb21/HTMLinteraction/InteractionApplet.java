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
								return null;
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
		addToPage(text, "p", "logged_student_input", null);
	}
	// Appends the system's text to the page as a logged output paragraph.
	public void systemSay(String text)
	{
		currentSystemText = addToPage(text, "p", "logged_system_output", null);
	}
	// Shows the multiple choice offered to the student, in place of the one before.
	public void systemMultiChoice(String text)
	{
		answermechanism = addToPage(text, "div", "answer_mechanism", answermechanism);
	}

	// Adds an element of the given tag and class holding the text at the end of the page, or in
	// place of the element replaced when there is one.
	private Element addToPage(final String text, final String tag, final String styleClass, final Element replaced)
	{
	      try {
			// Requires init to have set domService, document and interactionSection.
			return (Element) domService.invokeAndWait(new DOMAction() {
				public Object run(DOMAccessor accessor) {
				      // A text node, so markup characters in the text appear literally
				      // rather than being parsed.
				      Text textElement = document.createTextNode(text);
				      Element tagElement = document.createElement(tag);
				      ((HTMLElement) tagElement).setClassName(styleClass); 
				      tagElement.appendChild(textElement);
				      // Appends at the end of the body, so entries appear in call order, or takes the
				      // place of the element replaced.
				      if (replaced != null) interactionSection.replaceChild(tagElement, replaced);
				      else interactionSection.appendChild(tagElement);
				      return tagElement;}
			});
		} catch (DOMAccessException e) {
			System.out.println("DOMAccessException");
			return null;
		}
	}

}
