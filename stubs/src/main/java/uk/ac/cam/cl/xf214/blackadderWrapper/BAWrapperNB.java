package uk.ac.cam.cl.xf214.blackadderWrapper;

import java.util.Arrays;

import uk.ac.cam.cl.xf214.blackadderWrapper.callback.BlockingQueueCallback;

/**
 * Stand-in for the non-blocking Blackadder wrapper: a node of the in-memory rendezvous of
 * {@link BAWrapperShared} that hands its events to a callback.
 */
public class BAWrapperNB extends BAWrapperShared {

	private static BAWrapperNB last;

	private BlockingQueueCallback callback;

	/**
	 * A new node; {@link #setCallback} binds to it.
	 */
	public static synchronized BAWrapperNB getWrapper() {
		last = new BAWrapperNB();
		return last;
	}

	/**
	 * Binds the callback to the node handed out last.
	 */
	public static synchronized void setCallback(BlockingQueueCallback callback) {
		last.callback = callback;
	}

	@Override
	protected void deliver(BAEvent event) {
		if (callback != null) callback.put(event);
	}

	public void publishData(byte[] fullId, byte strategy, byte[] strategyOptions, byte[] data, int length) {
		publishData(fullId, Arrays.copyOf(data, length));
	}
}
