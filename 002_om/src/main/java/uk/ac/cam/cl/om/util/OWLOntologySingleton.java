package uk.ac.cam.cl.om.util;

import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.util.SimpleIRIMapper;

/**
 * Loads the ontology once and hands out that same ontology afterwards.
 */
public class OWLOntologySingleton {

	private static OWLOntology ontology;

	/**
	 * @param logicalIRI
	 *            The ontology's own IRI
	 * @param physicalIRI
	 *            Where its document is, mapped to the logical IRI
	 */
	public static synchronized OWLOntology getOntologyInstance(IRI logicalIRI, IRI physicalIRI) {
		if (ontology == null) {
			OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
			manager.addIRIMapper(new SimpleIRIMapper(logicalIRI, physicalIRI));
			try {
				ontology = manager.loadOntology(logicalIRI);
			} catch (OWLOntologyCreationException e) {
				throw new IllegalStateException("Cannot load " + logicalIRI + " from " + physicalIRI, e);
			}
		}
		return ontology;
	}
}
