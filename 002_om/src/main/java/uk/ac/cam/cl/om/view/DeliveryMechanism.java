package uk.ac.cam.cl.om.view;

import uk.ac.cam.cl.om.ontology.MetaHandler;
import uk.ac.cam.cl.om.pubsub.Pubsubber;

/**
 * The delivery mechanism. These are responsible for getting data from Module outputs into the hands of the end user.
 * They are also responsible for keeping instances of an ontology synchronised.
 */
public interface DeliveryMechanism {
	
	/**
	 * Processes events received through the given Pubsubber. A whole ontology instance may be transmitted on each
	 * update, so implementations should use a locking mechanism to prevent inconsistent states from occurring.
	 * @param toGetMessagesFrom The Pubsubber which can be used to get events from the rest of OM
	 */
	void processEvent(Pubsubber toGetMessagesFrom) throws InterruptedException;
	
	/**
	 * The method to return the class which will handle the persistence of the ontology.
	 * @return The class which should be used to return the definitions for the metadata side of the ontology.
	 */
	MetaHandler getHandler();

}
