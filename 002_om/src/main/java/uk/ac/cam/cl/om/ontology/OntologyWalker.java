package uk.ac.cam.cl.om.ontology;

import com.clarkparsia.pellet.owlapiv3.PelletReasonerFactory;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLAnnotationValue;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

import uk.ac.cam.cl.om.blackadder.BADefaultHandler;
import uk.ac.cam.cl.om.util.Util;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAHelper;

/**
 * A class specifically implemented to walk through an OWLOntology object and
 * publish to BlackAdder.
 */
public class OntologyWalker {

	private OWLOntology ontology; // The ontology to walk

	private OWLReasoner reasoner; // OWLReasoner for computing inference

	private OWLOntologyManager manager; // Provides the data factory

	private OWLDataFactory factory; // OWLDataFactory which creates objects

	private BADefaultHandler ba; // Publishes scopes and items to Blackadder

	private HashMap<String, IRI> ridMappings; // Contains [RID]fullIRI key:value mappings.

	private OWLAnnotationProperty fileAnnotationProperty; // Used for retrieving a file (sub) path

	/**
	 * Builds the OntologyWalker object based off the provided ontology and
	 * maintains state across various methods.
	 * 
	 * @param ontology
	 *            The OWLOntology instance to operate on.
	 * @param ba
	 *            The Blackadder handler used for publishing.
	 */
	public OntologyWalker(OWLOntology ontology, BADefaultHandler ba) {
		this.ontology = ontology;
		this.ba = ba;
		// A separate Pellet reasoner over the given ontology. It classifies the ontology as it
		// stands when this constructor runs.
		this.reasoner = PelletReasonerFactory.getInstance().createReasoner(
				ontology);
		this.manager = OWLManager.createOWLOntologyManager();
		this.factory = manager.getOWLDataFactory();
		// Only annotations on this exact property IRI are read as file paths.
		IRI annIRI = IRI.create("http://localhost:8080/owl/video_catalog_0.1.owl#file");
		this.fileAnnotationProperty = factory.getOWLAnnotationProperty(annIRI);
	}

	/**
	 * Iterates through the listed ontology, keeping a track of scopes and
	 * transforming classes to scopes and individuals to publications.
	 * 
	 * @return The mappings of local RIDs to full OWLOntology IRIs.
	 * @throws DecoderException 
	 */
	public Map<String, IRI> publishToBlackadder() throws DecoderException {
		ridMappings = new HashMap<String, IRI>();

		OWLClass owlThing = factory.getOWLThing();
		byte[] rootID = ba.publishRootScope();
		Set<OWLClass> rootClasses = reasoner.getSubClasses(owlThing, true)
				.getFlattened();
		for (OWLClass cls : rootClasses) {
			try {
				// Each root class starts a fresh path holding only the root scope. An exception in
				// one branch is printed, and the walk continues with the next root class.
				List<byte[]> parentList = new ArrayList<byte[]>();
				parentList.add(rootID);
				recursiveBABuild(cls, parentList);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (DecoderException e) {
				e.printStackTrace();
			}
		}

		byte[] rid = ba.publishCatItem(rootID);
		// The root category item is keyed by the hex of its RID alone, mapped to "owl:Thing".
		ridMappings.put(BAHelper.byteToHex(rid), IRI.create("owl:Thing"));

		return ridMappings;
	}

	/**
	 * Based off the specified OWLClass, recursively builds the tree structure
	 * on BlackAdder. Should not be called directly.
	 * 
	 * @param primer
	 *            The OWLClass to process, publish to BA and process subclasses.
	 * @param parentClasses
	 *            The byte[] parent scope identifiers.
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws DecoderException 
	 */
	private void recursiveBABuild(OWLClass primer, List<byte[]> parentClasses)
			throws NoSuchAlgorithmException, UnsupportedEncodingException,
			DecoderException {
		byte[] parentScope = null;

		// The parent scope is the concatenation of every scope ID on the path from the root. With
		// a single entry it is the root ID itself.
		if (parentClasses.size() > 1) {
			parentScope = Util.concatAll(parentClasses);
		} else if (parentClasses.size() == 1) {
			parentScope = parentClasses.get(0);
		}

		byte[] scID = ba.publishScope(primer.toString(), parentScope);

		// The path list is shared across the recursion. Each call appends its own scope ID and
		// leaves it there, so the caller must remove it after each child returns.
		parentClasses.add(scID);
		Set<OWLClass> subClasses = reasoner.getSubClasses(primer, true)
				.getFlattened();
		for (OWLClass cls : subClasses) {
			// owl:Nothing is every leaf's direct subclass, so it is not published as a scope.
			if (!cls.isOWLNothing()) {
				recursiveBABuild(cls, parentClasses);

				// We return from the previous method, so this class has been
				// processed. Remove it so the next subclass can be processed
				// safely.
				parentClasses.remove(parentClasses.size() - 1);
			}
		}

		// Direct instances only, so each individual is published under its most specific classes.
		Set<OWLNamedIndividual> instances = reasoner.getInstances(primer, true)
				.getFlattened();

		// The full path of this scope. Items and the category item are published under it.
		byte[] preID = Util.concat(parentScope, scID);
		for (OWLNamedIndividual in : instances) {
			Set<OWLAnnotation> anns = in.getAnnotations(ontology,
					fileAnnotationProperty);

			// An individual needs exactly one file annotation. Any other count skips it with only
			// a message.
			if (anns.size() == 1) {
				// A literal gives its bare text; toString() would quote it and add its datatype.
				OWLAnnotationValue value = ((OWLAnnotation) anns.toArray()[0]).getValue();
				String filePath = value instanceof OWLLiteral ? ((OWLLiteral) value)
						.getLiteral() : value.toString();

				AbstractPublication mp = new AbstractPublication(filePath,
						preID);
				byte[] rid = ba.publishItem(mp);
				// Item keys are the hex of the path plus the RID. The category item key further
				// down is the hex of the RID alone.
				ridMappings.put(new String(Hex.encodeHex(Util.concat(preID, rid))),
						in.getIRI());
			} else {
				System.err
						.println("Found more or less than one file annotation for some reason.");
			}
		}

		byte[] rid = ba.publishCatItem(preID);
		ridMappings.put(new String(Hex.encodeHex(rid)), primer.getIRI());
	}
}
