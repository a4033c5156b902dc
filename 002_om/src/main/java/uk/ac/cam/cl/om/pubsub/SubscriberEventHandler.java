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

		while (true) {
			
			try {
				// An InterruptedException only leaves this inner loop; it is printed and the outer
				// loop re-enters it, so the thread never ends.
				while (true) {
					this.dm.processEvent(this.subscriber);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
