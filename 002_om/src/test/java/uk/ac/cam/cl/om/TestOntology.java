package uk.ac.cam.cl.om;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import uk.ac.cam.cl.om.ontology.MetaHandler;

/**
 * One copy of the shipped ontology in a temporary folder, pointed at by the setting, for every
 * test in this JVM (the ontology is loaded once).
 */
public class TestOntology {

	public static final String NS = "http://localhost:8080/owl/video_catalog_0.1.owl#";

	public static File file;

	public static synchronized MetaHandler handler() throws Exception {
		if (file == null) {
			file = File.createTempFile("video_catalog", ".owl");
			file.deleteOnExit();
			try (InputStream in = TestOntology.class.getResourceAsStream("/video_catalog_0.1.owl")) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			System.setProperty("MediaOntologyPhysIRI", file.toURI().toString());
		}
		return new MetaHandler("", "");
	}
}
