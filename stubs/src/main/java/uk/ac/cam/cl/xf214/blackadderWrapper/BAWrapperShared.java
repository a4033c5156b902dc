package uk.ac.cam.cl.xf214.blackadderWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the base of the Blackadder wrappers. Each wrapper is one node of an in-memory
 * rendezvous shared by every wrapper in the JVM, in place of a Blackadder network:
 * <ul>
 * <li>when an item that a node publishes gets its first subscriber (to the item or to the scope
 * that holds it), the publisher is told START_PUBLISH with the item's full ID, and so it is when
 * it publishes an item that is already subscribed;</li>
 * <li>when the last subscriber leaves, the publisher is told STOP_PUBLISH;</li>
 * <li>data published on a full ID reaches, as PUBLISHED_DATA, every node subscribed to the item
 * or to its scope, when the sending node publishes that item; from any other node it goes
 * nowhere.</li>
 * </ul>
 * A full ID is the scope path followed by the 8-byte item ID. The strategy is taken and not used.
 */
public abstract class BAWrapperShared {

	private static final Map<String, Set<BAWrapperShared>> publishers = new HashMap<String, Set<BAWrapperShared>>();
	private static final Map<String, Set<BAWrapperShared>> subscribers = new HashMap<String, Set<BAWrapperShared>>();

	/**
	 * Hands an event to this node.
	 */
	protected abstract void deliver(BAEvent event);

	public static byte[] c_hex_to_char(String hex) {
		return BAHelper.hexToByte(hex);
	}

	private static String key(byte[] id, byte[] prefixId) {
		return BAHelper.byteToHex(prefixId) + BAHelper.byteToHex(id);
	}

	private static Set<BAWrapperShared> get(Map<String, Set<BAWrapperShared>> map, String key) {
		Set<BAWrapperShared> nodes = map.get(key);
		if (nodes == null) {
			nodes = new HashSet<BAWrapperShared>();
			map.put(key, nodes);
		}
		return nodes;
	}

	/**
	 * The scope path of an item, less its last 8 bytes.
	 */
	private static String scopeOf(String item) {
		return item.substring(0, Math.max(0, item.length() - 16));
	}

	/**
	 * Whether anyone is subscribed to the item or to its scope.
	 */
	private static boolean subscribed(String item) {
		return !get(subscribers, item).isEmpty() || !get(subscribers, scopeOf(item)).isEmpty();
	}

	/**
	 * The published items that a subscription to key covers: the item itself and those in the
	 * scope it names.
	 */
	private static List<String> covered(String key) {
		List<String> items = new ArrayList<String>();
		for (String item : publishers.keySet()) {
			if (item.equals(key) || scopeOf(item).equals(key)) {
				items.add(item);
			}
		}
		return items;
	}

	private static void tell(List<Object[]> events, Set<BAWrapperShared> nodes, BAEvent.Type type, String item, byte[] data) {
		for (BAWrapperShared node : nodes) {
			events.add(new Object[] {node, new BAEvent(type, BAHelper.hexToByte(item), data)});
		}
	}

	/**
	 * Events are handed on outside the lock, so that a node may answer one at once.
	 */
	private static void send(List<Object[]> events) {
		for (Object[] e : events) {
			((BAWrapperShared) e[0]).deliver((BAEvent) e[1]);
		}
	}

	private void subscribe(String key, boolean on) {
		List<Object[]> events = new ArrayList<Object[]>();
		synchronized (publishers) {
			List<String> items = covered(key);
			Map<String, Boolean> before = new HashMap<String, Boolean>();
			for (String item : items) before.put(item, subscribed(item));
			if (on) get(subscribers, key).add(this);
			else get(subscribers, key).remove(this);
			for (String item : items) {
				if (before.get(item) != subscribed(item)) {
					tell(events, publishers.get(item), on ? BAEvent.Type.START_PUBLISH : BAEvent.Type.STOP_PUBLISH, item, null);
				}
			}
		}
		send(events);
	}

	public void publishScope(byte[] id, byte[] prefixId, byte strategy, byte[] strategyOptions) {
		// scopes need no record: items name their scope path in full
	}

	public void publishItem(byte[] id, byte[] prefixId, byte strategy, byte[] strategyOptions) {
		String item = key(id, prefixId);
		List<Object[]> events = new ArrayList<Object[]>();
		synchronized (publishers) {
			if (get(publishers, item).add(this) && subscribed(item)) {
				tell(events, Set.of(this), BAEvent.Type.START_PUBLISH, item, null);
			}
		}
		send(events);
	}

	public void unpublishItem(byte[] id, byte[] prefixId, byte strategy, byte[] strategyOptions) {
		synchronized (publishers) {
			get(publishers, key(id, prefixId)).remove(this);
		}
	}

	public void subscribeScope(byte[] id, byte[] prefixId, byte strategy, byte[] strategyOptions) {
		subscribe(key(id, prefixId), true);
	}

	public void subscribeItem(byte[] id, byte[] prefixId, byte strategy, byte[] strategyOptions) {
		subscribe(key(id, prefixId), true);
	}

	public void unsubscribeItem(byte[] id, byte[] prefixId, byte strategy, byte[] strategyOptions) {
		subscribe(key(id, prefixId), false);
	}

	protected void publishData(byte[] fullId, byte[] data) {
		String item = BAHelper.byteToHex(fullId);
		List<Object[]> events = new ArrayList<Object[]>();
		synchronized (publishers) {
			if (!get(publishers, item).contains(this)) return;
			Set<BAWrapperShared> nodes = new HashSet<BAWrapperShared>(get(subscribers, item));
			nodes.addAll(get(subscribers, scopeOf(item)));
			tell(events, nodes, BAEvent.Type.PUBLISHED_DATA, item, Arrays.copyOf(data, data.length));
		}
		send(events);
	}

	/**
	 * Removes all that this node published or subscribed.
	 */
	public void disconnect() {
		List<String> subscriptions = new ArrayList<String>();
		synchronized (publishers) {
			for (Set<BAWrapperShared> nodes : publishers.values()) nodes.remove(this);
			for (Map.Entry<String, Set<BAWrapperShared>> e : subscribers.entrySet()) {
				if (e.getValue().contains(this)) subscriptions.add(e.getKey());
			}
		}
		for (String key : subscriptions) subscribe(key, false);
	}
}
