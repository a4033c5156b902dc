/*
 * Answers DL queries written in Manchester syntax with short class names, such as "Video and
 * Drama", using the reasoner's root ontology. The constructor builds a two-way short-form map over
 * the imports closure once. Each query parses the text against that map and returns the reasoner's
 * instances as a flat set.
 */
package uk.ac.cam.cl.om.ontology;

import java.util.Set;

import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxEditorParser;
import org.semanticweb.owlapi.expression.ParserException;
import org.semanticweb.owlapi.expression.ShortFormEntityChecker;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.util.BidirectionalShortFormProviderAdapter;
import org.semanticweb.owlapi.util.ShortFormProvider;

/**
 * Answers DL queries: class expressions in Manchester syntax written with short names, such as
 * "Video and Drama".
 */
public class DLQueryEngine {

	private OWLReasoner reasoner;

	/**
	 * Maps short names to entities and back, so the parser can turn names such as "Drama" into
	 * classes.
	 */
	private BidirectionalShortFormProviderAdapter shortForms;

	/**
	 * sfp decides which short name each entity gets.
	 */
	public DLQueryEngine(OWLReasoner reasoner, ShortFormProvider sfp) {
		this.reasoner = reasoner;
		OWLOntology root = reasoner.getRootOntology();
		this.shortForms = new BidirectionalShortFormProviderAdapter(root.getOWLOntologyManager(),
				root.getImportsClosure(), sfp);
	}

	public Set<OWLNamedIndividual> getInstances(String classExpression, boolean direct) throws ParserException {
		OWLOntology root = reasoner.getRootOntology();
		ManchesterOWLSyntaxEditorParser parser = new ManchesterOWLSyntaxEditorParser(
				root.getOWLOntologyManager().getOWLDataFactory(), classExpression);
		parser.setDefaultOntology(root);
		// A name the map cannot resolve, or bad syntax, makes parseClassExpression throw
		// ParserException, which reaches the caller.
		parser.setOWLEntityChecker(new ShortFormEntityChecker(shortForms));
		OWLClassExpression expression = parser.parseClassExpression();
		// With direct true, only direct instances count; getFlattened merges the reasoner's nodes
		// into one set of individuals.
		return reasoner.getInstances(expression, direct).getFlattened();
	}
}
