package uk.ac.cam.cl.om.blackadder;

import uk.ac.cam.cl.om.ontology.AbstractPublication;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAEvent;

/**
 * An item rid given to subscribeItem, unsubscribeItem, subscribeCatItem or publishData carries its
 * full scope prefix followed by the item's own ID, which is the form publishCatItem returns.
 * getNextEvent is the only way events are read back, and it blocks until one is available or the
 * thread is interrupted.
 */
public interface BAHandler {

	/**
	 * Publishes the root scope for domain.
	 * 
	 * @return	returns the rid of the root scope that has been published.
	 */
	public byte[] publishRootScope();
	
	/**
	 * Subscribes to the meta item in the root scope.
	 */
	public void subscribeRootScope();
	
	/**
	 * Subscribe to an item.
	 * @param rid	An <code>byte</code> array of a rid of the item including scope prefix.
	 */
	public void subscribeItem(byte[] rid);
	
	/**
	 * Unsubscribe to an item.
	 * @param rid	An <code>byte</code> array of a rid of the item including scope prefix.
	 */
	public void unsubscribeItem(byte[] rid);
	
	/**
	 * Subscribe to all items in a concept. Any existing subscription to the item is dropped first.
	 * @param rid	An <code>byte</code> array of a rid of the concept including scope prefix.
	 */
	public void subscribeCatItem(byte[] rid);
	
	/**
	 * Creates a scope, and returns its own ID, which the caller joins to the prefix for the full
	 * scope path.
	 * @param scopeString		A string only for determining the scope id.
	 * @param prefixScope		An <code>byte</code> array of a parent scope prefix.
	 * @return	An <code>byte</code> array of the scope's own identifier.
	 */
	public byte[] publishScope(String scopeString, byte[] prefixScope);
	
	/**
	 * Publishes the meta item in the given scope, which is used for concept item subscription.
	 * @param prefixScope	An <code>byte</code> array of a parent scope prefix.
	 * @return	The full identifier of the published meta item.
	 */
	public byte[] publishCatItem(byte[] prefixScope);
	
	/**
	 * Publishes a publication specified as an abstract publication.
	 * @param p	An <code>AbstractPublication</code> object of the data contained in the publication message. 
	 * @return	Returns the published item rid.
	 */
	public byte[] publishItem(AbstractPublication p);

	/**
	 * Republishes a publication specified as an abstract publication on a different scope.
	 * @param p	An <code>AbstractPublication</code> object of the data contained in the publication message. 
	 * @return	Returns the published item rid.
	 */
	public byte[] republishItem(AbstractPublication p, byte[] originalScopeID);

	/**
	 * Publishes inline data.
	 * @param rid	An <code>byte</code> array of a rid of the item including scope prefix.
	 * @param data	An <code>byte</code> array of binary data to be published.
	 */
	public void publishData(byte[] rid, byte[] data);

	/**
	 * Gets the next event and blocks until one exists.
	 * @return	A blocking event.
	 * @throws InterruptedException 	Thrown when method is interrupted.
	 */
	public BAEvent getNextEvent() throws InterruptedException;

	/**
	 * Disconnect from Blackadder and close publisher.
	 */
	public void disconnect();

}
