/*
 * Exercises MetaHandler on a temporary copy of the shipped video catalog ontology. It checks class
 * and member lookups by string, DL queries, member details, packet types and the tree model, then
 * adds an owner and a publication that later answers and the saved file must reflect. It also
 * checks that given IRIs are used while missing ones fall back to the setting, and how IDs are
 * made.
 */
package uk.ac.cam.cl.om;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;

import uk.ac.cam.cl.om.ontology.MetaHandler;
import uk.ac.cam.cl.om.util.IDGenerator;

public class MetaHandlerTest {

	/**
	 * Wraps a term in angle brackets with the full namespace, the form the lookups return.
	 */
	private static String name(String term) {
		return "<" + TestOntology.NS + term + ">";
	}

	@Test
	public void answersAndSavesAddedOwnersAndPublications() throws Exception {
		MetaHandler mh = TestOntology.handler();
		assertEquals(new HashSet<String>(Arrays.asList(name("Drama"), name("Comedy"), name("Documentary"))),
				mh.getClassesByString("Topic"));
		assertEquals(new HashSet<String>(Arrays.asList(name("clip1"), name("cut1"))), mh.getMembersByString("Drama"));
		// The DL query matches only clip1, though cut1 is Drama too.
		Set<OWLNamedIndividual> videoDrama = mh.getIndividuals("Video and Drama");
		assertEquals(1, videoDrama.size());
		assertEquals(IRI.create(TestOntology.NS + "clip1"), videoDrama.iterator().next().getIRI());
		// Member details are a map keyed by property name.
		assertEquals("clips/clip1.avi", mh.getMemberDetails("clip1").get("file"));
		assertEquals("Video", mh.getPacketType(name("clip1")));
		assertEquals("EDL", mh.getPacketType(name("cut1")));
		assertTrue(mh.isClass(IRI.create(TestOntology.NS + "Audio")));
		assertTrue(mh.isInstance(IRI.create(TestOntology.NS + "song1")));
		assertFalse(mh.isInstance(IRI.create(TestOntology.NS + "Audio")));
		// The tree model's root has five children.
		assertEquals(5, mh.getTreeModel().getChildCount());

		mh.addOwner("Owner1", "owner@example.org", "Lab", "");
		mh.addPublication("clip9", "clips/clip9.avi", "Video", "Owner1", new HashSet<String>(Arrays.asList("Drama")));
		assertTrue(mh.getClassesByString("Person").contains(name("Owner1")));
		assertTrue(mh.getMembersByString("Video").contains(name("clip9")));
		// The new publication is seen by the reasoner: the same query now matches two individuals.
		assertEquals(2, mh.getIndividuals("Video and Drama").size());
		Map<String, String> owner = mh.getMemberDetails("Owner1");
		assertEquals("owner@example.org", owner.get("email"));
		// An empty telNumber is left out of the details, so the key gives null rather than "".
		assertNull(owner.get("telNumber"));
		assertEquals("Owner1", mh.getMemberDetails("clip9").get("author"));

		// Loading the file in a fresh manager checks what was written to disk, not what is held in
		// memory.
		OWLOntology saved = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(TestOntology.file);
		assertTrue(saved.containsIndividualInSignature(IRI.create(TestOntology.NS + "clip9")));
		assertTrue(saved.containsClassInSignature(IRI.create(TestOntology.NS + "Owner1")));
	}

	@Test
	public void givenIrisAreKeptAndMissingOnesTakeTheSettings() throws Exception {
		// Makes sure the setting points at the temporary copy before handlers are built with
		// missing IRIs.
		TestOntology.handler();
		File other = File.createTempFile("other_catalog", ".owl");
		other.deleteOnExit();
		// The namespace without its trailing '#', used as the ontology IRI.
		String iri = TestOntology.NS.substring(0, TestOntology.NS.length() - 1);
		new MetaHandler(other.toURI().toString(), iri).addOwner("Owner2", "", "", "");
		OWLOntology saved = OWLManager.createOWLOntologyManager().loadOntologyFromOntologyDocument(other);
		assertTrue(saved.containsClassInSignature(IRI.create(TestOntology.NS + "Owner2")));
		// With both IRIs null, the handler reads the ontology named by the setting.
		assertTrue(new MetaHandler(null, null).getClassesByString("Topic").contains(name("Drama")));
	}

	@Test
	public void queriesAndIds() throws Exception {
		MetaHandler mh = TestOntology.handler();
		// A malformed query gives null rather than throwing.
		assertNull(mh.getIndividuals("Video and and"));
		assertTrue(mh.getClasses(IRI.create("owl:Thing")).containsAll(Arrays.asList(name("Person"), name("Topic"))));
		String id = IDGenerator.getNextID("clips/clip1.avi", IDGenerator.IDStrategy.DETERMINISTIC);
		// IDs are 16 lower-case hex digits: the same path gives the same ID and another path gives
		// another.
		assertTrue(id.matches("[0-9a-f]{16}"));
		assertEquals(id, IDGenerator.getNextID("clips/clip1.avi", IDGenerator.IDStrategy.DETERMINISTIC));
		assertNotEquals(id, IDGenerator.getNextID("clips/clip2.avi", IDGenerator.IDStrategy.DETERMINISTIC));
	}
}
