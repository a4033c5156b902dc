package uk.ac.cam.cl.om.pubsub;

import uk.ac.cam.cl.om.view.DeliveryMechanism;

/**
 * Handles all the events happening in the publisher.
 */
public class PublisherEventHandler extends Thread {

	private DeliveryMechanism dm;
	private Publisher publisher;
	
	public PublisherEventHandler(Publisher publisher, DeliveryMechanism dm) {
		this.publisher = publisher;
		this.dm = dm;
	}
	
	@Override
	public void run() {

		// The loop never ends: an InterruptedException is only printed, and the message below is
		// printed after every call, interrupted or not.
		while (true) {
			try {
				this.dm.processEvent(this.publisher);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			System.err.println("OM: Sending the event to the application.");
		}
	}
}
