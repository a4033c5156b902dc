package uk.ac.cam.cl.om.pubsub;

import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;

import uk.ac.cam.cl.om.blackadder.BADefaultHandler;
import uk.ac.cam.cl.om.blackadder.OMEvent;
import uk.ac.cam.cl.om.ontology.OntologyWalker;
import uk.ac.cam.cl.om.view.DeliveryMechanism;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAEvent;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAHelper;

/**
 * Class that models the functionality of a Publisher.
 * 
 */
public class Publisher implements Pubsubber {

	private byte strategy;
	private OWLOntology ontology;
	private BADefaultHandler ba;
	private Map<String, IRI> ridMappings;
	private DeliveryMechanism dm;
	private PublisherEventHandler peh;

	/**
	 * Constructor for Publisher objects.
	 * 
	 * @param dm
	 *            delivery mechanism whose handler holds the ontology the
	 *            publisher will be publishing
	 * @param strategy
	 *            Blackadder dissemination strategy
	 */
	public Publisher(DeliveryMechanism dm, byte strategy) {
		
		this.strategy = strategy;
		this.ontology = dm.getHandler().getOntology();
		this.dm = dm;

		//Do some setup...
		try {
			// A DecoderException is only printed, so the constructor returns even when startup
			// stopped part way, possibly leaving ridMappings null.
			startup();
		} catch (DecoderException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The OM is in control of the Blackadder connection for a publisher. When
	 * starting up, the publisher will build and publish a collection scope
	 * according to the set ontology. After this, the publisher will subscribe
	 * to the query scope and await the queries coming from subscribers.
	 * @throws DecoderException 
	 */
	public void startup() throws DecoderException {

		//Create new handler and start the receiver thread.
		this.ba = new BADefaultHandler(strategy, BlockType.NONBLOCKING);
			
		//Publish to Blackadder
		OntologyWalker walker = new OntologyWalker(ontology, ba);
		// getNextEvent looks up lower-case hex from Hex.encodeHex, so keys only match in that
		// form. This map must be filled before the event thread starts.
		ridMappings = walker.publishToBlackadder();

		peh = new PublisherEventHandler(this, dm);

		ba.publishAnswerScope();
		subscribeToQueryScope();
		// The event thread starts last, after the answer scope is published and the query scope
		// subscribed.
		peh.start();
	}

	/**
	 * Subscribe to the root query scope. The Publisher needs to be subscribed
	 * to this scope in order to receive the queries coming from the subscribers
	 * later on.
	 */
	public void subscribeToQueryScope() {
		ba.subscribeScope(ba.getQueryId());
	}

	/**
	 * Simple getter to the map that maps published ontology rids to Blackadder
	 * IDs.
	 */
	public Map<String, IRI> getRidMappings() {
		return ridMappings;
	}

	/**
	 * Simple setter to the map that maps published ontology rids to Blackadder
	 * IDs.
	 */
	public void setRidMappings(Map<String, IRI> ridMappings) {
		this.ridMappings = ridMappings;
	}

	@Override
	public OMEvent getNextEvent() throws InterruptedException{
		BAEvent nextEvent = ba.getNextEvent();
		// Bytes {0x0a, 0xff} become "0aff". An ID with no mapping yields an event with a null IRI.
		String idString = new String(Hex.encodeHex(nextEvent.getId()));
		IRI iri = ridMappings.get(idString);
		return new OMEvent(nextEvent, iri);
	}
	
	public void publishCatalogData(String iri, byte[] catalog) {
		// id is null when no published IRI matches.
		String id = getKeyByValue(iri);
		byte[] idBytes = BAHelper.hexToByte(id);
		ba.publishData(idBytes, catalog);
	}
	
	public void publishData(byte[] id, byte[] data) {
		ba.publishData(id, data);
	}
	
	/**
	 * Returns the first key, in map iteration order, whose IRI equals v ignoring case, or null if
	 * none does. A v starting with "<" is compared with the angle-bracketed form.
	 */
	public String getKeyByValue(String v) {

		String e;
		for (Map.Entry<String, IRI> entry : ridMappings.entrySet()) {
			if(v.startsWith("<")) {
				e = entry.getValue().toQuotedString();
			} else {
				e = entry.getValue().toString();
			}

			if (v.equalsIgnoreCase(e))
				return entry.getKey();
		}
		return null;
	}

	public IRI getValueByKey(String key) {
		return ridMappings.get(key);
	}

	/**
	 * Disconnects from the blackadder instance and stops the event thread.
	 */
	@Override
	public void closeOperation() {
		ba.disconnect();
		peh.interrupt();
	}

	/**
	 * Publishers do not track packet types; always returns null.
	 */
	@Override
	public PacketType getPacketType(String id) {
		return null;
	}

	/**
	 * Return a handle to the BlackadderDefaultHandler.
	 */
	@Override
	public BADefaultHandler getBA() {

		return this.ba;
	}
}
