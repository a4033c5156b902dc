package uk.ac.cam.cl.om.ontology;

import com.clarkparsia.pellet.owlapiv3.PelletReasonerFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.semanticweb.owlapi.expression.ParserException;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.ShortFormProvider;
import org.semanticweb.owlapi.util.SimpleShortFormProvider;

import uk.ac.cam.cl.om.blackadder.OMEvent;
import uk.ac.cam.cl.om.util.OWLOntologySingleton;
import uk.ac.cam.cl.om.util.ProjectPropertiesSingleton;
import uk.ac.cam.cl.om.util.Util;

/**
 * Loads the media ontology and provides queries and updates over it through
 * the OWL API and a Pellet reasoner.
 */
public class MetaHandler {

	private String iri; // Ontology Namespace; "Base" IRI

	private String physIRI; // Physical IRI of the ontology file

	private OWLOntologyManager manager; // Applies changes to the ontology

	private OWLDataFactory factory; // Used to create axioms and entities

	private OWLReasoner reasoner; // Pellet reasoner over the loaded ontology

	private OWLOntology ontology; // The loaded ontology

	private ShortFormProvider sfp; // Short form provider for DL queries

	private DLQueryEngine dlqEngine; // Our DLQueryEngine wrapper around OWLAPI

	/**
	 * Initiates a MetaHandler based off a String Physical IRI and a String
	 * logical IRI.
	 * 
	 * @param physIRI
	 *            Physical IRI
	 * @param iri
	 *            Logical IRI
	 */
	public MetaHandler(String physIRI, String iri) {
		this.physIRI = physIRI;
		this.iri = iri;
		this.loadDefaultOntology();
		// The DL query engine is built from the reasoner that loadDefaultOntology creates, so the
		// ontology has to be loaded before this line.
		sfp = new SimpleShortFormProvider();
		dlqEngine = new DLQueryEngine(reasoner, sfp);
	}

	/**
	 * Returns the individuals of a class.
	 * 
	 * @param oc
	 *            IRI of the class to return members of
	 * @return A Set<String> containing the full IRIs of each member
	 */
	public Set<String> getMembers(IRI oc) {
		Set<String> members = new HashSet<String>();

		OWLClassExpression oClass = factory.getOWLClass(oc);

		// false asks for all inferred instances, not only direct ones. Each entry is the
		// individual's toString() form.
		Set<OWLNamedIndividual> inds = reasoner.getInstances(oClass, false)
				.getFlattened();

		for (OWLNamedIndividual ind : inds) {
			members.add(ind.toString());
		}

		return members;
	}

	/**
	 * Returns all members of a given class.
	 * 
	 * @param oc
	 *            OMEvent class to return members of
	 * @return A Set<String> containing the full IRIs of each member
	 */
	public Set<String> getMembersByEvent(OMEvent oc) {
		return getMembers(oc.getIri());
	}

	/**
	 * Returns all members of a given class.
	 * 
	 * @param oc
	 *            String class name to return members of
	 * @return A Set<String> containing the full IRIs of each member
	 */
	public Set<String> getMembersByString(String oc) {
		return getMembers(craftIRI(oc));
	}

	/**
	 * Is a provided IRI an ontology Class?
	 * 
	 * @param cls
	 *            An IRI to test
	 * @return True if the IRI is an ontology Class, otherwise false
	 */
	public boolean isClass(IRI cls) {
		return ontology.containsClassInSignature(cls);
	}

	/**
	 * Is a provided event an ontology Class?
	 * 
	 * @param cls
	 *            An OMEvent to test
	 * @return True if the event is an ontology Class, otherwise false
	 */
	public boolean isClassByEvent(OMEvent cls) {
		return isClass(cls.getIri());
	}

	/**
	 * Is a provided IRI an ontology Individual?
	 * 
	 * @param in
	 *            An IRI to test
	 * @return True if the IRI is an ontology Individual, otherwise false
	 */
	public boolean isInstance(IRI in) {
		return ontology.containsIndividualInSignature(in);
	}

	/**
	 * Is a provided event an ontology Individual?
	 * 
	 * @param in
	 *            An OMEvent to test
	 * @return True if the event is an ontology Individual, otherwise false
	 */
	public boolean isInstanceByEvent(OMEvent in) {
		return isInstance(in.getIri());
	}

	/**
	 * Returns a DefaultMutableTreeNode tree model for the ontology
	 * hierarchy.
	 * 
	 * @return A DefaultMutableTreeNode tree model representing the hierarchy.
	 */
	public DefaultMutableTreeNode getTreeModel() {
		return recursiveLSBuild(factory.getOWLThing(), reasoner);
	}

	/**
	 * A recursive method which builds a tree model from a given
	 * OWLClass and subclasses. Should not be called directly; instead use
	 * MetaHandler.getTreeModel
	 * 
	 * @return A DefaultMutableTreeNode of the specified OWLClass and its
	 *         subclasses.
	 */
	private DefaultMutableTreeNode recursiveLSBuild(OWLClass start,
			OWLReasoner reasoner) {
		// Only direct subclasses are read, so each class appears once under each of its direct
		// superclasses.
		Set<OWLClass> nodes = reasoner.getSubClasses(start, true)
				.getFlattened();

		String text = trimIRI(start.toString());
		DefaultMutableTreeNode startTI = null;
		// owl:Nothing is the reasoner's subclass of every leaf class. It gets no node, and the
		// null return tells the caller to skip it.
		if (!text.equalsIgnoreCase("owl:Nothing")) {
			startTI = new DefaultMutableTreeNode(text);
		}

		for (OWLClass oc : nodes) {
			DefaultMutableTreeNode node = recursiveLSBuild(oc, reasoner);
			if (node != null) {
				startTI.add(node);
			}
		}
		return startTI;
	}

	/**
	 * Returns the set of direct subclasses of a class.
	 * 
	 * @param oc
	 *            The Class to retrieve subclasses of
	 * @return A Set<String> containing the full IRIs of each subclass
	 */
	public Set<String> getClasses(IRI oc) {
		Set<String> items = new HashSet<String>();

		// Case-insensitive match on the literal "owl:Thing", the IRI that OntologyWalker maps the
		// root category item to. Any other IRI is resolved as a class in the factory.
		if (oc.toString().equalsIgnoreCase("owl:Thing")) {
			Set<OWLClass> subclasses = reasoner
					.getSubClasses(factory.getOWLThing(), true).getFlattened();

			for (OWLClass o : subclasses) {
				items.add(o.toString());
			}

		} else {
			OWLClassExpression oce = factory.getOWLClass(oc);

			Set<OWLClass> subclasses = reasoner.getSubClasses(oce, true)
					.getFlattened();

			for (OWLClass o : subclasses) {
				items.add(o.toString());
			}

		}

		return items;
	}

	/**
	 * Returns the set of direct subclasses of a class.
	 * 
	 * @param oc
	 *            The class (OMEvent) to retrieve subclasses of
	 * @return A Set<String> containing the full IRIs of each subclass
	 */
	public Set<String> getClassesByEvent(OMEvent oc) {
		return getClasses(oc.getIri());
	}

	/**
	 * Returns the set of direct subclasses of a class.
	 * 
	 * @param oc
	 *            The class name (String) to retrieve subclasses of
	 * @return A Set<String> containing the full IRIs of each subclass
	 */
	public Set<String> getClassesByString(String oc) {
		return getClasses(craftIRI(oc));
	}

	/**
	 * Adds an owner to the ontology
	 * 
	 * @param name
	 *            Name of the person
	 * @param email
	 *            Email address of the person.
	 * @param inst
	 *            Institution they belong to
	 * @param telNum
	 *            Telephone number of the person.
	 */
	public void addOwner(String name, String email, String inst, String telNum) {
		IRI fullIRI = IRI.create(iri + "#" + name);
		IRI personIRI = IRI.create(iri + "#" + "Person");

		OWLClass newOwner = factory.getOWLClass(fullIRI);

		OWLClass person = factory.getOWLClass(personIRI);

		// An owner is modelled as a subclass of Person, not as an individual. This lets
		// addPublication use the owner's name as a class in its intersection.
		OWLAxiom axiom = factory.getOWLSubClassOfAxiom(newOwner, person);

		manager.applyChange(new AddAxiom(ontology, axiom));

		// An empty string leaves the annotation out. None of the string arguments may be null,
		// because calling equalsIgnoreCase on null throws.
		if (!email.equalsIgnoreCase("")) {
			OWLAnnotation ann = factory.getOWLAnnotation(factory
					.getOWLAnnotationProperty(IRI.create(iri + "#email")),
					factory.getOWLLiteral(email));
			OWLAnnotationAssertionAxiom ax = factory
					.getOWLAnnotationAssertionAxiom(newOwner.getIRI(), ann);
			manager.applyChange(new AddAxiom(ontology, ax));
		}

		if (!inst.equalsIgnoreCase("")) {
			OWLAnnotation instAnn = factory
					.getOWLAnnotation(factory
							.getOWLAnnotationProperty(IRI.create(iri
									+ "#institution")),
							factory.getOWLLiteral(inst));
			OWLAnnotationAssertionAxiom ax2 = factory
					.getOWLAnnotationAssertionAxiom(newOwner.getIRI(), instAnn);
			manager.applyChange(new AddAxiom(ontology, ax2));
		}

		if (!telNum.equalsIgnoreCase("")) {
			OWLAnnotation telAnn = factory.getOWLAnnotation(factory
					.getOWLAnnotationProperty(IRI.create(iri + "#telNumber")),
					factory.getOWLLiteral(telNum));
			OWLAnnotationAssertionAxiom ax3 = factory
					.getOWLAnnotationAssertionAxiom(newOwner.getIRI(), telAnn);
			manager.applyChange(new AddAxiom(ontology, ax3));
		}

		// dateAdded
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		String dateText = dateFormat.format(date);

		OWLAnnotation dateAnn = factory.getOWLAnnotation(factory
				.getOWLAnnotationProperty(IRI.create(iri + "#dateAdded")),
				factory.getOWLLiteral(dateText));
		OWLAnnotationAssertionAxiom ax4 = factory
				.getOWLAnnotationAssertionAxiom(newOwner.getIRI(), dateAnn);
		manager.applyChange(new AddAxiom(ontology, ax4));

		// Every call writes the whole ontology back to the physical IRI, so each added owner is
		// saved at once.
		Util.save(ontology, IRI.create(physIRI));
	}

	/**
	 * Adds a publication to the ontology.
	 * 
	 * @param name
	 *            The name of the publication
	 * @param filename
	 *            The file path of the publication
	 * @param type
	 *            The type of publication (e.g. Audio, Video)
	 * @param owner
	 *            The owner of the publication
	 * @param annotations
	 *            A Set<String> containing the class names of the annotations
	 *            of the publication.
	 */
	public void addPublication(String name, String filename, String type,
			String owner, Set<String> annotations) {
		IRI fullIRI = IRI.create(iri + "#" + name);

		// The annotation names, the type and the owner are all taken as class names under the base
		// IRI. The set collapses duplicates, so a type equal to an owner name adds only one
		// operand.
		Set<OWLClassExpression> ops = new HashSet<OWLClassExpression>();
		for (String a : annotations) {
			ops.add(factory.getOWLClass(IRI.create(iri + "#" + a)));
		}
		ops.add(factory.getOWLClass(IRI.create(iri + "#" + type)));
		ops.add(factory.getOWLClass(IRI.create(iri + "#" + owner)));

		// The publication is asserted to be an instance of the intersection of all these classes.
		// The reasoner then returns it as a member of each of them.
		OWLClassExpression and = factory.getOWLObjectIntersectionOf(ops);

		OWLNamedIndividual pub = factory.getOWLNamedIndividual(fullIRI);
		OWLClassAssertionAxiom assertionAx = factory.getOWLClassAssertionAxiom(
				and, pub);

		manager.addAxiom(ontology, assertionAx);

		OWLAnnotation ann = factory.getOWLAnnotation(factory
				.getOWLAnnotationProperty(IRI.create(iri + "#file")),
				factory.getOWLLiteral(filename));
		OWLAnnotationAssertionAxiom ax2 = factory
				.getOWLAnnotationAssertionAxiom(pub.getIRI(), ann);
		manager.applyChange(new AddAxiom(ontology, ax2));

		// The owner name is stored both as a class in the assertion above and as a plain author
		// literal.
		OWLAnnotation ownerAnn = factory.getOWLAnnotation(factory
				.getOWLAnnotationProperty(IRI.create(iri + "#author")),
				factory.getOWLLiteral(owner));
		OWLAnnotationAssertionAxiom ax3 = factory
				.getOWLAnnotationAssertionAxiom(pub.getIRI(), ownerAnn);
		manager.applyChange(new AddAxiom(ontology, ax3));

		// datePublished
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date date = new Date();
		String dateText = dateFormat.format(date);

		OWLAnnotation dateAnn = factory.getOWLAnnotation(factory
				.getOWLAnnotationProperty(IRI
						.create(iri + "#datePublished")), factory
				.getOWLLiteral(dateText));
		OWLAnnotationAssertionAxiom ax4 = factory
				.getOWLAnnotationAssertionAxiom(pub.getIRI(), dateAnn);
		manager.applyChange(new AddAxiom(ontology, ax4));

		// The whole ontology is written back after each publication is added.
		Util.save(ontology, IRI.create(physIRI));
	}

	/**
	 * Retrieves a map of detailed annotations for a given member.
	 * 
	 * @param member
	 *            The member to retrieve annotations for
	 * @return A Map of member's annotations (key = name, value = value)
	 */
	public Map<String, String> getMemberDetails(String member) {
		Map<String, String> memberDetails = new HashMap<String, String>();

		// The member name is appended to the base IRI after '#', the same rule that craftIRI uses.
		IRI fullIRI = IRI.create(iri + "#" + member);
		Set<OWLAnnotationAssertionAxiom> axioms = ontology
				.getAnnotationAssertionAxioms(fullIRI);
		for (OWLAnnotationAssertionAxiom ax : axioms) {
			// Keys and values are shortened to the IRI fragment and the quoted literal text. Two
			// annotations with the same property name overwrite each other, and the last one
			// iterated wins.
			memberDetails.put(
					trimLiteral(trimIRI(ax.getProperty().toString())),
					trimLiteral(trimIRI(ax.getValue().toString())));
		}

		return memberDetails;
	}

	/**
	 * Retrieves a map of detailed annotations for a given member.
	 * 
	 * @param member
	 *            The member to retrieve annotations for
	 * @return A Map of member's annotations (key = name, value = value)
	 */
	public Map<String, String> getMemberDetailsByEvent(OMEvent member) {
		return getMemberDetails(member.getIri());
	}

	/**
	 * Runs a DL query and returns the matching individuals.
	 * 
	 * @param dlQuery
	 *            The DL query to run.
	 * @return The matching individuals, or null if the query cannot be parsed.
	 */
	public Set<OWLNamedIndividual> getIndividuals(String dlQuery) {
		try {
			// Includes inferred instances, not only direct ones. Callers must handle null, which
			// is returned when the query cannot be parsed.
			return dlqEngine.getInstances(dlQuery, false);
		} catch (ParserException e) {
			e.printStackTrace();
		} // End try/catch block
		return null;
	}

	/**
	 * Retrieves a map of detailed annotations for a given member.
	 * 
	 * @param member
	 *            The member to retrieve annotations for (must be an IRI)
	 * @return A Map of member's annotations (key = name, value = value)
	 */
	public Map<String, String> getMemberDetails(IRI member) {
		Map<String, String> memberDetails = new HashMap<String, String>();

		Set<OWLAnnotationAssertionAxiom> axioms = ontology
				.getAnnotationAssertionAxioms(member);
		for (OWLAnnotationAssertionAxiom ax : axioms) {
			memberDetails.put(
					trimLiteral(trimIRI(ax.getProperty().toString())),
					trimLiteral(trimIRI(ax.getValue().toString())));
		}

		return memberDetails;
	}

	/**
	 * Returns the type of the packet. For use by an iterator over a list of
	 * packets.
	 * 
	 * @param theIRI
	 *            The IRI of the packet, enclosed in angle brackets.
	 * @return The type of the packet (e.g. Audio, Video).
	 */
	public String getPacketType(String theIRI) {
		// Drops the first and last characters, so the angle brackets must be present. The member
		// strings from getMembers come from toString() on named individuals and carry them.
		IRI packetIRI = IRI.create(theIRI.substring(1, theIRI.length() - 1));
		if (isInstance(packetIRI)) {
			// Only direct types are checked. The first of Audio, Video or EDL met in set iteration
			// order is returned. The result is null when the IRI is not an individual or when no
			// direct type matches.
			Set<OWLClass> instanceTypes = reasoner.getTypes(
					factory.getOWLNamedIndividual(packetIRI), true)
					.getFlattened();
			for (OWLClass cls : instanceTypes) {
				String trimmed = trimIRI(cls.getIRI().toString());
				if (trimmed.equalsIgnoreCase("Audio")) {
					return trimmed;
				} else if (trimmed.equalsIgnoreCase("Video")) {
					return trimmed;
				} else if (trimmed.equalsIgnoreCase("EDL")) {
					return trimmed;
				}

			}
		}

		return null;
	}

	/**
	 * Returns the fragment of a full IRI.
	 * 
	 * @param fullIRI
	 *            A full IRI in the form of
	 *            http://ontology.example/media.owl#Name.
	 * @return Name.
	 */
	private String trimIRI(String fullIRI) {
		try {
			return fullIRI.split("#")[1].split(">")[0];
		} catch (Exception e) {
			return fullIRI;
		}
	}

	/**
	 * Removing the type from a String (Java) literal.
	 * 
	 * @param literal
	 *            The String literal of a format like: "literal"^^xsd:string.
	 * @return literal
	 */
	private String trimLiteral(String literal) {
		try {
			// Takes the text between the first two double quotes, e.g. "\"Clip\"^^xsd:string"
			// gives "Clip". Input with no quote throws on index 1 and is returned unchanged.
			return literal.split("\"")[1];
		} catch (Exception e) {
			// If, for whatever reason, it cannot be parsed out, return the
			// original.
			return literal;
		}
	}

	/**
	 * Loads a local copy of the media ontology into memory; initiates various
	 * engines; prepares the ontology for use by other methods.
	 */
	private void loadDefaultOntology() {
		// Retrieve ontology details from properties file where none is given.
		if (iri == null || iri.isEmpty()) {
			iri = ProjectPropertiesSingleton.getInstance().getProperty(
					"MediaOntologyIRI");
		}

		if (physIRI == null || physIRI.isEmpty()) {
			physIRI = ProjectPropertiesSingleton.getInstance().getProperty(
					"MediaOntologyPhysIRI");
		}

		// Create AND load ontology into memory
		ontology = OWLOntologySingleton.getOntologyInstance(
				IRI.create(iri), IRI.create(physIRI));

		// Create the reasoner factory and initiate the reasoner instance. It does not buffer
		// changes, so each one shows in the next answer.
		reasoner = PelletReasonerFactory.getInstance().createNonBufferingReasoner(ontology);

		// Changes are applied through the manager that loaded the ontology, which the reasoner
		// listens to.
		manager = ontology.getOWLOntologyManager();
		factory = manager.getOWLDataFactory();
	}

	/**
	 * Small stub method which crafts an IRI from a input String.
	 * 
	 * @param strIRI
	 *            The String input, e.g. Drama.
	 * @return The crafted IRI, i.e. the base IRI followed by #Drama.
	 */
	private IRI craftIRI(String strIRI) {
		// e.g. "Drama" becomes the base IRI followed by "#Drama".
		return IRI.create(iri + "#" + strIRI);
	}

	/**
	 * Returns the OWLOntology representing the currently loaded ontology to
	 * perform more complex queries through the OWL-API.
	 * 
	 * @return The OWLOntology representing the currently loaded ontology
	 */
	public OWLOntology getOntology() {
		return ontology;
	}

	/**
	 * Returns the OWLDataFactory instance, which can be used to create new
	 * individuals or classes in the emulated ontology.
	 * 
	 * @return The OWLDataFactory created from a default OWLOntologyManager
	 */
	public OWLDataFactory getFactory() {
		return factory;
	}

	/**
	 * Returns the OWLOntologyManager instance, which can be used to apply
	 * changes to the emulated ontology.
	 * 
	 * @return The OWLOntologyManager used to apply changes
	 */
	public OWLOntologyManager getManager() {
		return manager;
	}

	/**
	 * Returns the OWLReasoner instance, which can be used to query assertion
	 * and entailments in the emulated ontology
	 * 
	 * @return The PelletReasoner used to assign meaning to the emulated
	 *         ontology
	 */
	public OWLReasoner getReasoner() {
		return reasoner;
	}

	/**
	 * Simple main method.
	 */
	public static void main(String[] args) {
		new MetaHandler("", "").loadDefaultOntology();
	}

}
