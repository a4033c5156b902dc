package uk.ac.cam.cl.om.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The project's settings, read once from project.properties on the class path. A Java system
 * property of the same name takes the place of a file value.
 */
public class ProjectPropertiesSingleton {

	private static ProjectPropertiesSingleton instance;

	private Properties properties = new Properties();

	private ProjectPropertiesSingleton() {
		try (InputStream in = getClass().getResourceAsStream("/project.properties")) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized ProjectPropertiesSingleton getInstance() {
		if (instance == null) {
			instance = new ProjectPropertiesSingleton();
		}
		return instance;
	}

	public String getProperty(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}
}
