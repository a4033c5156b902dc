package uk.ac.cam.cl.om.blackadder;

import org.semanticweb.owlapi.model.IRI;

import uk.ac.cam.cl.xf214.blackadderWrapper.BAEvent;

/**
 * A Blackadder event with the ontology IRI its ID maps to, or null where it maps to none.
 */
public class OMEvent {

	private BAEvent event;

	private IRI iri;

	public OMEvent(BAEvent event, IRI iri) {
		this.event = event;
		this.iri = iri;
	}

	public IRI getIri() {
		return iri;
	}

	/**
	 * The wrapped event, with its type, ID and data.
	 */
	public BAEvent getEvent() {
		return event;
	}
}
