package uk.ac.cam.cl.xf214.blackadderWrapper;

/**
 * Stand-in for the Blackadder wrapper's event: what a node is told by the in-memory rendezvous
 * of {@link BAWrapperShared}.
 */
public class BAEvent {

	public enum Type {
		START_PUBLISH, STOP_PUBLISH, PUBLISHED_DATA
	}

	private final Type type;
	private final byte[] id;
	private final byte[] data;

	public BAEvent(Type type, byte[] id, byte[] data) {
		this.type = type;
		this.id = id;
		this.data = data;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The full ID: the scope path followed by the item ID.
	 */
	public byte[] getId() {
		return id;
	}

	/**
	 * The published data; null for the other event types.
	 */
	public byte[] getData() {
		return data;
	}

	@Override
	public String toString() {
		return type + " " + BAHelper.byteToHex(id);
	}
}
