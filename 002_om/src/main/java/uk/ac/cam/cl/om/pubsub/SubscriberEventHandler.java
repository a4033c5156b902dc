package uk.ac.cam.cl.om.pubsub;

import uk.ac.cam.cl.om.view.DeliveryMechanism;

/**
 * Class to handle the subscriber events coming from the blackadder receiver thread.
 */
public class SubscriberEventHandler extends Thread{

	private Subscriber subscriber;
	private DeliveryMechanism dm;
	
	public SubscriberEventHandler(Subscriber subscriber, DeliveryMechanism dm) {
		this.dm = dm;
		this.subscriber = subscriber;
	}

	@Override
	public void run() {

		try {
			// An InterruptedException, as closeOperation causes, ends the thread.
			while (true) {
				this.dm.processEvent(this.subscriber);
			}
		} catch (InterruptedException e) {
			return;
		}
	}

}
