/*
 * Queries a media ontology through MetaHandler, then plays a publish-subscribe exchange in which
 * this class is the delivery mechanism for both sides. processEvent answers the publisher's events
 * with catalog or file data drawn from the ontology and queues the subscriber's events. main takes
 * those events one at a time through receive after each subscription, so each step can read the
 * IDs that the previous catalog gave.
 */
package examples;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.semanticweb.owlapi.model.IRI;

import uk.ac.cam.cl.om.blackadder.OMEvent;
import uk.ac.cam.cl.om.ontology.MetaHandler;
import uk.ac.cam.cl.om.pubsub.Publisher;
import uk.ac.cam.cl.om.pubsub.Pubsubber;
import uk.ac.cam.cl.om.pubsub.Subscriber;
import uk.ac.cam.cl.om.view.DeliveryMechanism;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAEvent;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAHelper;

/**
 * Asks the media ontology a few questions, then carries its catalog from a Publisher to a
 * Subscriber over (stand-in) Blackadder. The delivery mechanism is the caller's part: it answers
 * the publisher's events and hands the subscriber's to the main thread.
 */
public class OntologyExample implements DeliveryMechanism {

	private final MetaHandler handler;
	/**
	 * Hands subscriber events from processEvent to the main thread; take blocks until one arrives.
	 */
	private final BlockingQueue<BAEvent> received = new LinkedBlockingQueue<BAEvent>();

	OntologyExample(MetaHandler handler) {
		this.handler = handler;
	}

	public MetaHandler getHandler() {
		return handler;
	}

	public void processEvent(Pubsubber from) throws InterruptedException {
		OMEvent event = from.getNextEvent();
		BAEvent ba = event.getEvent();
		if (from instanceof Subscriber) {
			received.put(ba);
			return;
		}
		Publisher publisher = (Publisher) from;
		IRI iri = event.getIri();
		System.out.println("  publisher: " + ba + (iri == null ? "" : " = " + iri));
		// Only PUBLISHED_DATA, and START_PUBLISH with an IRI, lead to any action; other publisher
		// events are just printed.
		if (ba.getType() == BAEvent.Type.PUBLISHED_DATA) {
			System.out.println("  publisher: query terms \"" + new String(ba.getData()) + "\"");
		} else if (ba.getType() == BAEvent.Type.START_PUBLISH && iri != null && handler.isInstance(iri)) {
			publisher.publishData(ba.getId(), handler.getMemberDetails(iri).get("file").getBytes());
		} else if (ba.getType() == BAEvent.Type.START_PUBLISH && iri != null) {
			// Each catalog line reads "class <name> <id>" or "member <name> <id>". Classes the
			// publisher has no key for are skipped, while a member without a key is written with
			// the id null.
			StringBuilder catalog = new StringBuilder();
			for (String cls : handler.getClasses(iri)) {
				String id = publisher.getKeyByValue(cls);
				if (id != null) catalog.append("class ").append(cls).append(' ').append(id).append('\n');
			}
			if (handler.isClass(iri)) {
				for (String member : handler.getMembers(iri)) {
					catalog.append("member ").append(member).append(' ').append(publisher.getKeyByValue(member)).append('\n');
				}
			}
			publisher.publishCatalogData(iri.toString(), catalog.toString().getBytes());
		}
	}

	/**
	 * Waits for the subscriber's next event, prints it and gives its data.
	 */
	private String receive() throws InterruptedException {
		BAEvent event = received.take();
		// An event without data gives an empty string.
		String data = event.getData() == null ? "" : new String(event.getData());
		System.out.println("  subscriber: " + event + "\n    " + data.trim().replace("\n", "\n    "));
		return data;
	}

	/**
	 * The ID that a catalog gives for a name, as bytes.
	 */
	private static byte[] idOf(String catalog, String name) {
		for (String line : catalog.split("\n")) {
			// Matches the full IRI's "#name>" ending and passes the last space-separated word to
			// hexToByte. A line "class <…#Video> 0A1B" gives hexToByte("0A1B").
			if (line.contains("#" + name + ">")) return BAHelper.hexToByte(line.substring(line.lastIndexOf(' ') + 1));
		}
		throw new IllegalStateException(name + " not in the catalog");
	}

	public static void main(String[] args) throws Exception {
		File copy = File.createTempFile("video_catalog", ".owl");
		try (InputStream in = MetaHandler.class.getResourceAsStream("/video_catalog_0.1.owl")) {
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Points the handler at the temporary copy; the property is set before MetaHandler is
		// constructed.
		System.setProperty("MediaOntologyPhysIRI", copy.toURI().toString());
		MetaHandler handler = new MetaHandler("", "");
		System.out.println("Ontology copied to " + copy);
		System.out.println("Top classes: " + handler.getClasses(IRI.create("owl:Thing")));
		System.out.println("Members of Video: " + handler.getMembersByString("Video"));
		System.out.println("Video and Drama: " + handler.getIndividuals("Video and Drama"));
		// getPacketType is given the IRI in angle brackets, built from the ontology's IRI plus
		// "#clip1".
		String clip1Type = handler.getPacketType("<" + handler.getOntology().getOntologyID().getOntologyIRI() + "#clip1>");
		System.out.println("clip1: " + handler.getMemberDetails("clip1") + ", a " + clip1Type);

		OntologyExample dm = new OntologyExample(handler);
		Publisher publisher = new Publisher(dm, (byte) 2);
		Subscriber subscriber = new Subscriber(dm, (byte) 2);

		System.out.println("subscribeToRoot:");
		subscriber.subscribeToRoot();
		String top = dm.receive();
		System.out.println("subscribeCatClass(Video):");
		subscriber.subscribeCatClass(idOf(top, "Video"));
		byte[] clip = idOf(dm.receive(), "clip1");
		// valueOf needs the upper-cased type to match a PacketType constant exactly, or it throws
		// IllegalArgumentException.
		Pubsubber.PacketType type = Pubsubber.PacketType.valueOf(clip1Type.toUpperCase());
		System.out.println("subscribeInstance(clip1, " + type + "):");
		subscriber.subscribeInstance(clip, type);
		dm.receive();
		System.out.println("  packet type recorded: " + subscriber.getPacketType(BAHelper.byteToText(clip)));
		System.out.println("query and sendQuery(\"Video and Drama\"):");
		subscriber.query("0102030405060708");
		dm.receive();
		subscriber.sendQuery(BAHelper.hexToByte("0102030405060708"), "Video and Drama");
		// Gives the publisher time to handle the query before both sides are closed.
		Thread.sleep(500);
		subscriber.closeOperation();
		publisher.closeOperation();
		System.out.println("closed");
		System.exit(0);
	}
}
