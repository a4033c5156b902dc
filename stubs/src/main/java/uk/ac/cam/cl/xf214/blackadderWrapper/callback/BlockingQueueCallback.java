package uk.ac.cam.cl.xf214.blackadderWrapper.callback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import uk.ac.cam.cl.xf214.blackadderWrapper.BAEvent;

/**
 * Stand-in for the Blackadder wrapper's callback: a bounded queue of the events a node gets.
 */
public class BlockingQueueCallback {

	private final BlockingQueue<BAEvent> events;

	public BlockingQueueCallback(int capacity) {
		events = new ArrayBlockingQueue<BAEvent>(capacity);
	}

	/**
	 * Called by the node; an event past the capacity is dropped.
	 */
	public void put(BAEvent event) {
		events.offer(event);
	}

	/**
	 * Blocks until the node gets an event.
	 */
	public BAEvent getNextEvent() throws InterruptedException {
		return events.take();
	}
}
