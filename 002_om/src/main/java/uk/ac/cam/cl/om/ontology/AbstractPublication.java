package uk.ac.cam.cl.om.ontology;

import uk.ac.cam.cl.om.util.IDGenerator;

/**
 * A publication as Blackadder sees it: an item in a parent scope, identified by its file path.
 */
public class AbstractPublication {

	private String filePath;

	private byte[] parentScope;

	public AbstractPublication(String filePath, byte[] parentScope) {
		this.filePath = filePath;
		this.parentScope = parentScope;
	}

	/**
	 * The item ID as 16 hex digits, derived from the file path.
	 */
	public String getIdString() {
		return IDGenerator.getNextID(filePath, IDGenerator.IDStrategy.DETERMINISTIC);
	}

	/**
	 * The full ID of the scope the item is published in.
	 */
	public byte[] getParent() {
		return parentScope;
	}
}
