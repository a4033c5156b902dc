/*
 * Joins byte arrays, either two at a time or a whole list in order, and saves an ontology through
 * its own manager. A save failure is only printed, so callers are not told of it.
 */
package uk.ac.cam.cl.om.util;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;

/**
 * Byte array joins and ontology saving.
 */
public class Util {

	public static byte[] concat(byte[] first, byte[] second) {
		// The result is first followed by second, with a length equal to the sum of theirs.
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Parts are written in list order; an empty list gives an empty array.
	 */
	public static byte[] concatAll(List<byte[]> parts) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			result.write(part, 0, part.length);
		}
		return result.toByteArray();
	}

	/**
	 * Saves the ontology through its own manager to the document at physicalIRI.
	 */
	public static void save(OWLOntology ontology, IRI physicalIRI) {
		// A failed save prints its stack trace and returns normally, so the caller cannot tell it
		// from success.
		try {
			ontology.getOWLOntologyManager().saveOntology(ontology, physicalIRI);
		} catch (OWLOntologyStorageException e) {
			e.printStackTrace();
		}
	}
}
