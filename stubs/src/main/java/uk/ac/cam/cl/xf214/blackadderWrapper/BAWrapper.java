package uk.ac.cam.cl.xf214.blackadderWrapper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the blocking Blackadder wrapper: a node of the in-memory rendezvous of
 * {@link BAWrapperShared} whose events wait in its own queue.
 */
public class BAWrapper extends BAWrapperShared {

	private final BlockingQueue<BAEvent> events = new LinkedBlockingQueue<BAEvent>();

	/**
	 * Takes the path of the wrapper's native library; the stand-in has no native part to load.
	 */
	public static void configureObjectFile(String path) {
	}

	/**
	 * A new node.
	 */
	public static BAWrapper getWrapper() {
		return new BAWrapper();
	}

	@Override
	protected void deliver(BAEvent event) {
		events.add(event);
	}

	public void publishData(byte[] fullId, byte strategy, byte[] strategyOptions, byte[] data) {
		publishData(fullId, data);
	}

	/**
	 * Blocks until the node gets an event.
	 */
	public BAEvent getNextEventDirect() throws InterruptedException {
		return events.take();
	}
}
