package uk.ac.cam.cl.om.pubsub;

import uk.ac.cam.cl.om.blackadder.BADefaultHandler;
import uk.ac.cam.cl.om.blackadder.OMEvent;

/**
 * Interface to define how the Publisher and Subscriber will behave.
 */
public interface Pubsubber {

	public enum PacketType {
		CATALOG, AUDIO, VIDEO, EDL
	}

	/**
	 * Both Publisher and Subscriber build their handler with NONBLOCKING.
	 */
	public enum BlockType {
		BLOCKING, NONBLOCKING
	}

	// Methods that both Publisher and Subscriber have to deploy...
	public OMEvent getNextEvent() throws InterruptedException;
	
	/**
	 * null means no known type; Publisher always returns null.
	 */
	public PacketType getPacketType(String id);

	public void closeOperation();
	
	public BADefaultHandler getBA(); 
	
}
