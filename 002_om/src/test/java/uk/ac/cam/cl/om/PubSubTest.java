/*
 * Runs a Publisher and a Subscriber over Blackadder with Recorder handlers that capture every
 * event. It covers root and class catalog subscriptions, an instance subscription carrying data,
 * unsubscription and the query channel, then key lookup and subscription type rules, then a bare
 * BADefaultHandler in blocking mode. Each step waits for the next expected event type, so the
 * asserts must follow the order in which events arrive.
 */
package uk.ac.cam.cl.om;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import uk.ac.cam.cl.om.blackadder.BADefaultHandler;
import uk.ac.cam.cl.om.blackadder.OMEvent;
import uk.ac.cam.cl.om.ontology.AbstractPublication;
import uk.ac.cam.cl.om.ontology.MetaHandler;
import uk.ac.cam.cl.om.pubsub.Publisher;
import uk.ac.cam.cl.om.pubsub.Pubsubber;
import uk.ac.cam.cl.om.pubsub.Subscriber;
import uk.ac.cam.cl.om.util.IDGenerator;
import uk.ac.cam.cl.om.util.Util;
import uk.ac.cam.cl.om.view.DeliveryMechanism;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAEvent;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAHelper;

public class PubSubTest {

	/**
	 * The caller's part: records each event; the publisher's side answers a START_PUBLISH of a
	 * known IRI with a catalog naming it.
	 */
	static class Recorder implements DeliveryMechanism {
		/**
		 * Passes events from the handlers' threads to the test; the queue is unbounded, so put
		 * does not wait.
		 */
		final BlockingQueue<OMEvent> events = new LinkedBlockingQueue<OMEvent>();
		/**
		 * Null on the subscriber-only side of the rules test.
		 */
		final MetaHandler handler;

		Recorder(MetaHandler handler) {
			this.handler = handler;
		}

		/**
		 * Takes the next event from the side that raised it, answers it where needed, then queues
		 * it for the test.
		 */
		public void processEvent(Pubsubber from) throws InterruptedException {
			OMEvent e = from.getNextEvent();
			// Only the publisher side answers, and only a START_PUBLISH whose ID maps to an IRI.
			// The reply "catalog <iri>" lets the subscriber side check which catalog arrived.
			if (from instanceof Publisher && e.getIri() != null && e.getEvent().getType() == BAEvent.Type.START_PUBLISH) {
				((Publisher) from).publishCatalogData(e.getIri().toString(), ("catalog " + e.getIri()).getBytes());
			}
			events.put(e);
		}

		public MetaHandler getHandler() {
			return handler;
		}

		/**
		 * Waits up to 10 seconds and fails if no event comes or its type is not the one expected.
		 */
		OMEvent next(BAEvent.Type type) throws InterruptedException {
			OMEvent e = events.poll(10, TimeUnit.SECONDS);
			assertNotNull("an event " + type, e);
			assertEquals(type, e.getEvent().getType());
			return e;
		}
	}

	@Test
	public void catalogReachesSubscriber() throws Exception {
		Recorder pubSide = new Recorder(TestOntology.handler());
		// Both sides share one handler, so they see the same ontology.
		Recorder subSide = new Recorder(pubSide.handler);
		Publisher pub = new Publisher(pubSide, (byte) 2);
		Subscriber sub = new Subscriber(subSide, (byte) 2);

		// Subscribing to the root makes the publisher see START_PUBLISH for owl:Thing, which its
		// Recorder answers with a catalog.
		sub.subscribeToRoot();
		assertEquals("owl:Thing", pubSide.next(BAEvent.Type.START_PUBLISH).getIri().toString());
		assertEquals("catalog owl:Thing", new String(subSide.next(BAEvent.Type.PUBLISHED_DATA).getEvent().getData()));

		// The key of the bracketed Topic IRI is its hex ID, turned into bytes to subscribe.
		byte[] topic = BAHelper.hexToByte(pub.getKeyByValue("<" + TestOntology.NS + "Topic>"));
		sub.subscribeCatClass(topic);
		assertEquals(TestOntology.NS + "Topic", pubSide.next(BAEvent.Type.START_PUBLISH).getIri().toString());
		OMEvent catalog = subSide.next(BAEvent.Type.PUBLISHED_DATA);
		assertArrayEquals(topic, catalog.getEvent().getId());
		assertEquals("catalog " + TestOntology.NS + "Topic", new String(catalog.getEvent().getData()));
		// A class subscription is recorded as a CATALOG type.
		assertEquals(Pubsubber.PacketType.CATALOG, sub.getPacketType(BAHelper.byteToText(topic)));

		byte[] song = BAHelper.hexToByte(pub.getKeyByValue(TestOntology.NS + "song1"));
		sub.subscribeInstance(song, Pubsubber.PacketType.AUDIO);
		assertEquals(TestOntology.NS + "song1", pubSide.next(BAEvent.Type.START_PUBLISH).getIri().toString());
		// Subscribing to an instance first brings its catalog, which is skipped here.
		subSide.next(BAEvent.Type.PUBLISHED_DATA);
		pub.publishData(song, "audio/song1.mp3".getBytes());
		assertEquals("audio/song1.mp3", new String(subSide.next(BAEvent.Type.PUBLISHED_DATA).getEvent().getData()));
		sub.unsubscribeInstance(song);
		// Unsubscribing makes the publisher see STOP_PUBLISH for song1.
		assertEquals(TestOntology.NS + "song1", pubSide.next(BAEvent.Type.STOP_PUBLISH).getIri().toString());

		sub.query("0102030405060708");
		// Opening a query puts the subscriber on the publishing side, so its own handler sees
		// START_PUBLISH.
		subSide.next(BAEvent.Type.START_PUBLISH);
		sub.sendQuery(BAHelper.hexToByte("0102030405060708"), "Drama");
		OMEvent query = pubSide.next(BAEvent.Type.PUBLISHED_DATA);
		// The query ID maps to no ontology IRI, so the event carries null.
		assertNull(query.getIri());
		assertEquals("Drama", new String(query.getEvent().getData()));
		sub.unQuery("0102030405060708");
		sub.sendQuery(BAHelper.hexToByte("0102030405060708"), "after unQuery");
		// After unQuery, nothing sent reaches the publisher within a second.
		assertNull(pubSide.events.poll(1, TimeUnit.SECONDS));

		sub.closeOperation();
		pub.closeOperation();
	}

	@Test
	public void rulesOfKeysAndTypes() throws Exception {
		Recorder pubSide = new Recorder(TestOntology.handler());
		Publisher pub = new Publisher(pubSide, (byte) 2);
		String key = pub.getKeyByValue("<" + TestOntology.NS + "clip2>");
		assertNotNull(key);
		// the item's ID comes from its file path's bare text
		assertTrue(key.endsWith(IDGenerator.getNextID("clips/clip2.avi", IDGenerator.IDStrategy.DETERMINISTIC)));
		// Lookup ignores case and works without angle brackets.
		assertEquals(key, pub.getKeyByValue(TestOntology.NS + "CLIP2"));
		// An IRI that is not in the ontology has no key.
		assertNull(pub.getKeyByValue(TestOntology.NS + "nothing"));
		pub.closeOperation();

		Subscriber sub = new Subscriber(new Recorder(null), (byte) 2);
		// The first type added for an ID returns false and a second returns true, and the first
		// type is kept.
		assertFalse(sub.addSubscriptionType(new byte[] {1, 2}, Pubsubber.PacketType.VIDEO));
		assertTrue(sub.addSubscriptionType(new byte[] {1, 2}, Pubsubber.PacketType.AUDIO));
		assertEquals(Pubsubber.PacketType.VIDEO, sub.getPacketType(BAHelper.byteToText(new byte[] {1, 2})));
		sub.closeOperation();
	}

	@Test
	public void blockingHandlerGetsItsEvents() throws Exception {
		BADefaultHandler pub = new BADefaultHandler((byte) 2, Pubsubber.BlockType.BLOCKING);
		BADefaultHandler sub = new BADefaultHandler((byte) 2, Pubsubber.BlockType.BLOCKING);
		// Root, scope and item are each published under the ID before them, so the full item ID is
		// built by joining the parts.
		byte[] root = pub.publishRootScope();
		byte[] scope = Util.concat(root, pub.publishScope("Blocking", root));
		byte[] item = Util.concat(scope, pub.publishItem(new AbstractPublication("clips/b.avi", scope)));
		// Three 8-byte parts make a 24-byte item ID.
		assertEquals(24, item.length);

		sub.subscribeItem(item);
		// In blocking mode getNextEvent waits for the subscription to arrive at the publisher,
		// carrying the full item ID.
		BAEvent start = pub.getNextEvent();
		assertEquals(BAEvent.Type.START_PUBLISH, start.getType());
		assertArrayEquals(item, start.getId());
		pub.publishData(item, new byte[] {42});
		assertArrayEquals(new byte[] {42}, sub.getNextEvent().getData());
		sub.unsubscribeItem(item);
		// Unsubscribing reaches the publisher as STOP_PUBLISH.
		assertEquals(BAEvent.Type.STOP_PUBLISH, pub.getNextEvent().getType());
		sub.disconnect();
		pub.disconnect();
	}
}
