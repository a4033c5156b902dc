package uk.ac.cam.cl.om.pubsub;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.DecoderException;

import uk.ac.cam.cl.om.blackadder.BADefaultHandler;
import uk.ac.cam.cl.om.blackadder.OMEvent;
import uk.ac.cam.cl.om.view.DeliveryMechanism;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAHelper;

/**
 * Class that models the subscriber to Blackadder.
 */
public class Subscriber implements Pubsubber {

	private byte strategy;
	private BADefaultHandler ba;
	private DeliveryMechanism dm;
	private Map<String, PacketType> subscriptionTypes;
	private SubscriberEventHandler seh;
	
	/**
	 * Constructor for Subscriber objects.
	 * 
	 * @param dm delivery mechanism that processes the subscriber's events
	 * @param strategy Blackadder dissemination strategy
	 */
	public Subscriber(DeliveryMechanism dm, byte strategy) {

		this.strategy = strategy;
		this.dm = dm;
		this.subscriptionTypes = new HashMap<String, PacketType>();
		try {
			startup();
		} catch (DecoderException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The OM is in control of the Blackadder connection for a subscriber. 
	 * Startup of the subscriber involves publishing to the query scope and 
	 * subscribing to the answer scope.
	 * @throws DecoderException 
	 */	
	public void startup() throws DecoderException {

		//Starting up the handler and the receiver thread.
		this.ba = new BADefaultHandler(strategy, BlockType.NONBLOCKING);
		// The event thread starts before the query scope is published and the answer scope
		// subscribed, so processEvent may run before the constructor returns.
		seh = new SubscriberEventHandler(this, dm);
		seh.start();

		//Bootstrapping the host and then publishing on the query scope
		ba.publishQueryScope();
		subscribeToAnswerScope();
	}
	
	/**
	 * Return a reference to the Blackadder Default Handler.
	 */
	@Override
	public BADefaultHandler getBA() {

		return this.ba;
	}
	
	/**
	 * Subscribe to the root scope to receive a copy of the ontology from
	 * the Publisher.
	 */
	public void subscribeToRoot() {
		
		ba.subscribeRootScope();
	}
	
	/**
	 * Subscribe to the scope carrying the answer of the Publisher to 
	 * a query. Useful for a Subscriber to subscribe to blackadder scopes
	 * like the video and audio streams etc. 
	 */
	public void subscribeToAnswerScope() {
		
		ba.subscribeScope(ba.getAnswerId());
	}
	
	/**
	 * Subscribe to a class of categories from the Blackadder Catalog.
	 * @param clsID Byte representation of the URI of the given class.
	 */
	public void subscribeCatClass(byte[] clsID) {
		
		ba.subscribeCatItem(clsID);
		// Keys are BAHelper.byteToText(id), so getPacketType must be called with that same text
		// form.
		addSubscriptionType(clsID, PacketType.CATALOG);
	}
	
	/**
	 * Subscribe to the instances of a Blackadder catalog class. 
	 * @param insID Byte representation of the URI of the given instance.
	 */
	public void subscribeInstance(byte[] insID, PacketType type){
		
		ba.subscribeItem(insID);
		// An ID already present keeps its first recorded type; a later call with another type is
		// ignored.
		addSubscriptionType(insID, type);
	}

	
	/**
	 * Unsubscribe to a specific item.
	 * @param insID Blackadder ID of the unsubscribed item.
	 */
	public void unsubscribeInstance(byte[] insID){
		
		// The ID's entry in subscriptionTypes stays, so resubscribing keeps its earlier type.
		ba.unsubscribeItem(insID);
	}
	
	/**
	 * Setting the new query ID to be used by the Subscriber.
	 * @param id New query ID to publish.
	 */
	public void query(String id){
		
		ba.publishQuery(id);
	}
	
	/**
	 * Unpublishes the ID currently used by the subscriber for its queries to the 
	 * Publisher. This should be called before publishing a new one.
	 * @param id Query ID to unpublish.
	 */
	public void unQuery(String id){
		
		ba.unPublishQuery(id);
	}

	/**
	 * Sends a query to be procesed by the Publisher.
	 * @param id ID of the query item, appended to the root and query scope IDs.
	 * @param terms Query terms sent as the payload.
	 */
	public void sendQuery(byte[] id, String terms){
		
		String root = BAHelper.byteToHex(ba.getRootScopeId());
		String query = BAHelper.byteToHex(ba.getQueryId());
		String idString = BAHelper.byteToHex(id);
		// The full ID is the root scope ID, the query scope ID and the item ID laid end to end
		// through a hex round trip.
		byte[] wholeID = BAHelper.hexToByte(root + query + idString);
		
		// The terms are encoded with the platform default charset.
		ba.publishData(wholeID, terms.getBytes());
	}
	
	/**
	 * Returns the type of the publication on a given Blackadder ID.
	 */
	@Override
	public PacketType getPacketType(String id){
		return this.subscriptionTypes.get(id);
	}

	@Override
	public OMEvent getNextEvent() throws InterruptedException {
		// Subscribers keep no ID-to-IRI map, so their events carry a null IRI.
		return new OMEvent(ba.getNextEvent(), null);
	}

	/**
	 * Disconnects from the blackadder instance and stops the event thread.
	 */
	@Override
	public void closeOperation() {
		
		ba.disconnect();	
		seh.interrupt();
	}

	/**
	 * Returns the live map, so changes made by callers affect getPacketType.
	 */
	public Map<String, PacketType> getSubscriptionTypes() {
		return subscriptionTypes;
	}

	/**
	 * Method to add a packet type to the list of mappings from IDs to types.
	 * @param id ID that associates a Blackadder event to an ontological class.
	 * @param type Type of the publication (i.e. Catalog, Audio, etc).
	 * @return True if the ID already existed in the mappings (the type has not
	 * been added). False if the type has been successfully added.
	 */
	public boolean addSubscriptionType(byte[] id, PacketType type) {

		// If there is a match, don't add anything.
		if (subscriptionTypes.containsKey(BAHelper.byteToText(id)))
			return true;

		// If no match, add the type.
		subscriptionTypes.put(BAHelper.byteToText(id), type);
		return false;
	}
	
	
}
