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

		// The loop ends when the thread is interrupted, as closeOperation does.
		while (true) {
			try {
				this.dm.processEvent(this.publisher);
			} catch (InterruptedException e) {
				
				return;
			}
			System.err.println("OM: Sending the event to the application.");
		}
	}
}
