/*
 * Acts as a go-between for three applets on the same page, found by name through the applet
 * context: an interaction area, a content applet and an XML-RPC caller. start reads their names
 * from applet parameters, and the private getters look each one up on first use and cache it.
 * Student input is split into a command and its arguments; setAttribute and setValue are first
 * applied to the content applet by reflection, then the command is forwarded to the caller. The
 * display methods build HTML for the interaction area. Highlighted paths are recorded so the next
 * input can reset them, and contradiction steps are shown one at a time through step.
 */
package uk.ac.cam.cl.whb21.iworkbook;

import java.applet.Applet;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import uk.ac.cam.cl.whb21.interactionArea.InteractionAreaApplet;
import uk.ac.cam.cl.whb21.xmlrpcApplet.AppletXmlRpcCaller;

/**
 * Implements AppletXmlRpcCaller itself, so actionCall and returnCall can stand in front of the
 * real caller: they echo the call as student text and then delegate.
 */
public class ServerClientTranslationApplet 
    extends Applet
    implements AppletXmlRpcCaller {

    /**
     * These three names come from start; null means no such applet is configured or it could not
     * be found.
     */
    private String xmlRpcCallerName = null;
    private String interactionAreaAppletName = null;
    private String contentAppletName = null;
    /**
     * Cached instances filled by the getters; once set, they are used without another lookup.
     */
    Applet contentApplet = null;
    InteractionAreaApplet interactionAreaApplet = null;
    AppletXmlRpcCaller xmlRpcCaller = null;
    /**
     * The contradiction currently being played; playContradiction replaces it, and clearHighlights
     * also resets its accumulated highlights.
     */
    private Contradiction contradiction = null;

    /**
     * A failed lookup clears the name, so later calls return null at once, without asking the
     * context again or printing the message again.
     */
    private Applet getContentApplet() {
	if (this.contentApplet != null) {return this.contentApplet;}
	else if (this.contentAppletName != null) {
	    Object a = getAppletContext().getApplet(this.contentAppletName);
	    if (a instanceof Applet) {
		this.contentApplet = (Applet) a;
		return this.contentApplet;
	    } else {
		System.err.println("couldn't find contentApplet called "+contentAppletName);
		this.contentAppletName = null;
		return null;
	    }
	} else {return null;}
    }

    /**
     * Same lazy lookup as getContentApplet, but the found applet must be an InteractionAreaApplet,
     * not just any Applet.
     */
    private InteractionAreaApplet getInteractionAreaApplet() {
	if (this.interactionAreaApplet != null) {return this.interactionAreaApplet;}
	else if (this.interactionAreaAppletName != null) {
	    Object a = getAppletContext().getApplet(this.interactionAreaAppletName);
	    if (a instanceof InteractionAreaApplet) {
		this.interactionAreaApplet = (InteractionAreaApplet) a;
		return this.interactionAreaApplet;
	    } else {
		System.err.println("couldn't find interactionAreaApplet called "+interactionAreaAppletName);
		this.interactionAreaAppletName = null;
		return null;
	    }
	} else {return null;}
    }

    /**
     * Same lazy lookup; any applet implementing AppletXmlRpcCaller is accepted.
     */
    private AppletXmlRpcCaller getXmlRpcCaller() {
	if (this.xmlRpcCaller != null) {return this.xmlRpcCaller;}
	else if (this.xmlRpcCallerName != null) {
	    Object a = getAppletContext().getApplet(this.xmlRpcCallerName);
	    if (a instanceof AppletXmlRpcCaller) {
		this.xmlRpcCaller = (AppletXmlRpcCaller) a;
		return this.xmlRpcCaller;
	    } else {
		System.err.println("couldn't find xmlRpcCaller called "+xmlRpcCallerName);
		this.xmlRpcCallerName = null;
		return null;
	    }
	} else {return null;}
    }

    

    /**
     * Re-reads the three names each time the applet starts; "NONE" or an empty value turns a name
     * into null. Instances already cached are kept, because the getters check the cached field
     * before the name.
     */
    public void start() {
	xmlRpcCallerName = getParameter("AppletXmlRpcCaller");
        if ("NONE".equals(xmlRpcCallerName) || "".equals(xmlRpcCallerName)) {
            xmlRpcCallerName = null;
	}
        System.out.println("XmlRpcCaller is: " + xmlRpcCallerName);

        interactionAreaAppletName = getParameter("InteractionAreaApplet");
        if ("NONE".equals(interactionAreaAppletName) || "".equals(interactionAreaAppletName)) {
            interactionAreaAppletName = null;
	}
        System.out.println("interactionAreaApplet is: " + interactionAreaAppletName);

	contentAppletName = getParameter("ContentApplet");
	if ("NONE".equals(contentAppletName) || "".equals(contentAppletName)) {
	    contentAppletName = null;
	}
	System.out.println("ContentApplet is: " + contentAppletName);
	
    }

    /**
     * Builds a form with one radio button per path. Each button's value is "setValue <path> NaN",
     * so path "a/b" submits "setValue a/b NaN" to the page's studentSay. The script also checks
     * zz1.checked because a single radio button has no length. description must be at least as
     * long as path.
     */
    public void retractionPrompt(String[] path, String[] description) {
	String htmlPre = "<form name='dynamicForm' action='javascript: {var v;"+
	            "for (var i = 0; i < document.dynamicForm.zz1.length; i++) {"+
                    "if (document.dynamicForm.zz1[i].checked) {"+
                    "v = document.dynamicForm.zz1[i].value;}"+
		    "}"+
		    "if (document.dynamicForm.zz1.checked) {v = document.dynamicForm.zz1.value;}"+
		    "studentSay(v);"+
		    "}' >";
	String htmlEnd = "<input type='submit' value='Go' /></form>";
	String html = htmlPre;
	for (int i = 0; i < path.length; i++) {
	    html += "<input type='radio' id='zz1' name='zz1' value='setValue "+
		path[i]+" NaN'>"+description[i]+"</path><br />";
	}
	html += htmlEnd;
	System.out.println("retractionPrompt called");
	getInteractionAreaApplet().showSystemText("Please choose a variable to retract:");
	getInteractionAreaApplet().showSystemHtml(html);
    }

    /**
     * Vector form of the retraction prompt; pairing stops at the end of the shorter of the two
     * vectors.
     */
    public void retractionPrompt(Vector paths, Vector descriptions) {  
      
	String htmlPre = "<form name='dynamicForm' action='javascript: {var v;"+
	            "for (var i = 0; i < document.dynamicForm.zz1.length; i++) {"+
                    "if (document.dynamicForm.zz1[i].checked) {"+
                    "v = document.dynamicForm.zz1[i].value;}"+
		    "}"+
		    "if (document.dynamicForm.zz1.checked) {v = document.dynamicForm.zz1.value;}"+
		    "studentSay(v);"+
		    "}' >";
	String htmlEnd = "<input type='submit' value='Go' /></form>";
	String html = htmlPre;
	Iterator i_p = paths.iterator();
	Iterator i_d = descriptions.iterator();
	while (i_p.hasNext() && i_d.hasNext()) {
	    html += "<input type='radio' id='zz1' name='zz1' value='setValue "+
		i_p.next()+" NaN'>"+i_d.next()+"</path><br />";
	}
	html += htmlEnd;
	System.out.println("retractionPrompt called");
	getInteractionAreaApplet().showSystemText("Please choose a variable to retract:");
	getInteractionAreaApplet().showSystemHtml(html);
    }

    /**
     * Resets the prompt text and removes any HTML left by an earlier prompt.
     */
    public void prompt() {
	getInteractionAreaApplet().showSystemText("What next?");
	getInteractionAreaApplet().clearSystemHtml();
    }
    
    public void prompt(String text) {
	getInteractionAreaApplet().showSystemText(text);
	getInteractionAreaApplet().clearSystemHtml();
    }
    
    public void prompt(String text, String html) {
	getInteractionAreaApplet().showSystemText(text);
	getInteractionAreaApplet().showSystemHtml(html);
    }

    /**
     * Each element becomes one list item; the title goes to the text area, and the list to the
     * HTML area.
     */
    public void showList(String title, String[] item) {
	getInteractionAreaApplet().showSystemText(title);
	String html = "<ul>";
	for (int i = 0; i < item.length; i++) {
	    html += "<li>"+item[i]+"</li>";
	}
	html += "</ul>";
	getInteractionAreaApplet().showSystemHtml(html);
    }

    public void showList(String title, Vector items) {
	getInteractionAreaApplet().showSystemText(title);
	String html = "<ul>";
	Iterator i = items.iterator();
	while (i.hasNext()) {
	    html += "<li>"+i.next()+"</li>";
	}
	html += "</ul>";
	getInteractionAreaApplet().showSystemHtml(html);
    }

    /**
     * Links and labels are paired by index, so description needs at least as many entries as url.
     */
    public void showUrlList(String title, String[] url, String[] description) {
	getInteractionAreaApplet().showSystemText(title);
	String html = "<ul>";
	for (int i = 0; i < url.length; i++) {
	    html += "<li><a href=\""+url[i]+"\">"+description[i]+"</a></li>";
	}
	html += "</ul>";
	getInteractionAreaApplet().showSystemHtml(html);
    }

    /**
     * Like the array form, but extra entries in the longer vector are ignored.
     */
    public void showUrlList(String title, Vector urls, Vector descriptions) {
	getInteractionAreaApplet().showSystemText(title);
	String html = "<ul>";
	Iterator i_u = urls.iterator();
	Iterator i_d = descriptions.iterator();
	while (i_u.hasNext() && i_d.hasNext()) {
	    html += "<li><a href=\""+i_u.next()+"\">"+i_d.next()+"</a></li>";
	}
	html += "</ul>";
	getInteractionAreaApplet().showSystemHtml(html);
    }

    /**
     * public void studentInput(String input)
     * Splits the input into a command name and its arguments. The
     * commands setAttribute and setValue are first applied to the
     * content applet by reflection; every command is then passed on
     * to the xmlRpcCaller.
     */
    public void studentInput(String input) {
	System.out.println("studentInput called with string: <"+ input +">");

        // A null input returns before clearing highlights, so the colours stay as they are.
        if (input == null) return;

	// Resets the colours set during the previous exchange before this command can set new ones.
	clearHighlights();

	StringTokenizer st = new StringTokenizer(input);
	// Input made only of whitespace yields no tokens and is ignored.
	if (st.countTokens() == 0) {return;}

	Vector args = new Vector();
	String name = st.nextToken();
	while (st.hasMoreTokens()) { args.add(st.nextToken());}
	    
	if (getContentApplet() != null && (name.equals("setAttribute") ||
					   name.equals("setValue"))) {
	    // Every token is a String, so the lookup wants a method with that many String parameters.
	    // For example, "setValue a/b 3" looks up setValue(String, String).
	    Class[] argClasses = new Class[args.size()];
	    Iterator argIterator = args.iterator();
	    for(int i = 0; argIterator.hasNext(); i++) {
		argClasses[i] = argIterator.next().getClass();
		System.out.println("added a "+argClasses[i].getName());
	    }
	    
	    try {
		System.out.println("using getMethod to call: "+name+" "+argClasses);
		Object[] argValues = args.toArray();
		System.out.println("calling it with: "+argValues);
		// If the method is missing or throws, the error is shown and the command is not forwarded
		// to the server.
		getContentApplet().getClass().getMethod(name,argClasses).invoke(getContentApplet(), argValues);
	    } catch (Exception e) {
		getInteractionAreaApplet().showSystemText("error: "+e);
		return;
	    }
	}
	// Each command reaches here, including setAttribute and setValue after they have been applied
	// locally.
	if (getXmlRpcCaller() != null) {
	    getXmlRpcCaller().actionCall(name, args);   
	} else {
	    getInteractionAreaApplet().showSystemText("No registered xmlRpcCaller!");
	}
    }

    /**
     * public void highlight(String xpath, String color)
     * Causes the variable at the given path to be highlighted with the given color, which should be an RGB value
     * without a leading hash.
     */
    public void highlight(String xpath, String color) {
	// Records the path in highlights so that the next studentInput resets it.
	highlight(highlights, xpath, color);
    }

    private Vector highlights = new Vector();
    /**
     * With a null recordList the colour is applied but not recorded for later reset. Does nothing
     * if there is no content applet.
     */
    void highlight(Vector recordList, String xpath, String color) {
	if (getContentApplet() == null) {return;}
	if (recordList != null) { recordList.add(xpath);	}
	Class[] paramTypes = {String.class,
			      String.class,
			      String.class};

	// Calls setAttribute(path, "color", color) on the content applet.
	String[] arguments = {xpath,"color",color};
	try {
	    getContentApplet().getClass().getMethod("setAttribute",paramTypes).invoke(getContentApplet(), arguments);
	} catch (Exception e) {
	    getInteractionAreaApplet().showSystemText("error in highlight(): "+e);
	    return;
	}
    }
    /**
     * Clears the given highlights and those of the current contradiction
     */
    private void clearHighlights(Vector v) {
	// Resetting means setting the colour attribute to the string "null"; the vectors are then
	// emptied so the same paths are not reset twice.
	setHighlights(v, "null");
	v.clear();
	if (contradiction != null) {
	    setHighlights(contradiction.allHighlights, "null");
	    contradiction.allHighlights.clear();
	}
    }

    private void clearHighlights() {
	clearHighlights(highlights);
    }

    /**
     * One Method is looked up and reused, and its argument array is reused with only the path slot
     * overwritten. An exception, including a non-String element failing the cast, stops the
     * remaining paths.
     */
    void setHighlights(Vector v, String colour) {
	if (getContentApplet() == null) { return; }
	Class[] paramTypes = {String.class,
			      String.class,
			      String.class};
	String[] arguments = {null,"color",colour};
	try {
	    Method m = getContentApplet().getClass().getMethod("setAttribute", paramTypes);
	    Iterator i = v.iterator();
	    while (i.hasNext()) {
		arguments[0] = (String) i.next();
		m.invoke(getContentApplet(), arguments);
	    }
	} catch (Exception e) {
	    getInteractionAreaApplet().showSystemText("error in setHighlights(v, c): "+e); 
	    return;
	}
    }


    /**
     * Unlike studentInput, this does not apply the command to the content applet; it echoes it as
     * student text and forwards it.
     */
    public void actionCall(String name, Vector args) {
	//send to server
	String callString = name;
	if (args != null) {
	    Iterator i = args.iterator();
	    while (i.hasNext()) {
		callString += " "+i.next();
	    }
	}	
        getInteractionAreaApplet().showStudentText(callString);

	if (getXmlRpcCaller() != null) {
	    getXmlRpcCaller().actionCall(name, args);
        } else {
            getInteractionAreaApplet().showSystemText("No registered xmlRpcCaller!");
	}
    }

    /**
     * public Object returnCall(String name, Vector args)
     * Causes a call to the server
     */
    public Object returnCall(String name, Vector args) {
	//send to server
	String callString = name;
	if (args != null) {
	    Iterator i = args.iterator();
	    while (i.hasNext()) {
		callString += " "+i.next();
	    }
	}	
        getInteractionAreaApplet().showStudentText(callString);

	if (getXmlRpcCaller() != null) {
	    return getXmlRpcCaller().returnCall(name, args);
        } else {
            getInteractionAreaApplet().showSystemText("No registered xmlRpcCaller!");
	    return null;
	}
    }

    /**
     * Intentionally does nothing.
     */
    public void testResponseCall(String input) { }

    //Handling of contradictions

    public void playContradiction(String description, Vector contradictionSteps) {
	// Builds every step now; the link calls the page's sctStep JavaScript function.
	contradiction = new Contradiction(contradictionSteps);
	prompt(description, "<a href=\"javascript:sctStep();\">Play contradiction</a>");
    }

    /**
     * Does nothing if no contradiction has been played.
     */
    public void step() {
	if (contradiction != null) contradiction.showStep();
    }

    class Contradiction {
	Iterator stepIterator = null;
        Vector thisHighlight = new Vector();
	Vector participantHighlights = new Vector();
	Vector allHighlights = new Vector();
	/**
	 * Orders step ids numerically, so "10" follows "9" and is not placed between "1" and "2". Ids
	 * that do not parse compare as -1.
	 */
	TreeMap steps = new TreeMap(new Comparator() {
            public int compare(Object o1, Object o2) {
                try {
                    return Integer.parseInt((String)o1) - Integer.parseInt((String)o2);
                } catch (Exception e) {
                    return -1;
                }
            }
        });
       
	/**
	 * Each element is a Hashtable holding id, description, highlightPath, rule, otherSource and
	 * participants. Ids that compare equal, such as "7" and "07", overwrite earlier steps.
	 */
	Contradiction(Vector v) {
	    String id, desc, hp, rule, otherSource; 
	    Vector p;
	    Iterator i = v.iterator();
	    while (i.hasNext()) {
		Hashtable h = (Hashtable) i.next();
		id = (String) h.get("id");
		desc = (String) h.get("description");
		hp = (String) h.get("highlightPath");
		rule = (String) h.get("rule");
		otherSource = (String) h.get("otherSource");
		p = (Vector) h.get("participants");
		steps.put(id,new ContradictionStep(id, desc, hp, rule, otherSource, p));
	    }
	    // The iterator is taken after all steps are added, so steps must not change while it is in
	    // use.
	    stepIterator = steps.values().iterator();
	}


	public void showStep() {      
	    // First repaints everything shown so far in the dimmer colour, so only the current step
	    // keeps the bright colours.
	    setHighlights(allHighlights, "559999");
	    if (stepIterator.hasNext()) {
		ContradictionStep cs = (ContradictionStep) stepIterator.next();
		highlight(thisHighlight, cs.highlightPath, "AAAA00");
		String html = "<p>";
		// The rule is preferred; otherSource is shown only when the rule is null.
		if (cs.rule != null) {
		    html += cs.rule;
		} else {
		    html += cs.otherSource;
		}
		html += "</p><ul>";
		if (cs.participants != null) {
		    Iterator i = cs.participants.iterator();
		    while (i.hasNext()) {
			String participantName = (String) i.next();
			// Participants name other steps by id and are found through the same numeric
			// comparator.
			ContradictionStep participant = (ContradictionStep) steps.get(participantName);
			System.out.println("participant " +participant);
			if (participant != null) {
			    highlight(participantHighlights, participant.highlightPath, "FF9900");
			    html += "<li>" + participant.description + "</li>";
			} else {
			    System.err.println("there was no step called " + participantName + "referred to in step " +cs.id);
			}
		    }
		}
		html += "</ul><br />";
		// The Next link appears only while steps remain; after the last step, a further call only
		// recolours.
		if (stepIterator.hasNext()) html += "<a href=\"javascript:sctStep();\">Next >></a>";

		// thisHighlight and participantHighlights are never emptied, so both keep every path from
		// earlier steps as well.
		allHighlights.addAll(thisHighlight);
		allHighlights.addAll(participantHighlights);
		prompt(cs.description, html);
	    }
	}
    }

    /**
     * Plain record of one step. participants holds ids of other steps, resolved by showStep.
     */
    class ContradictionStep {
	String id, description, highlightPath, otherSource =null, rule =null;
	Vector participants = null;

	ContradictionStep(String id, String desc, String hp, String rule, String otherSource, Vector p) {
	    this.id = id;
	    this.description = desc;
	    this.highlightPath = hp;
	    this.rule = rule;
	    this.otherSource = otherSource;
	    this.participants = p;
	    System.out.println("new step "+id+" with these participants: "+p);
	}
    }



}
