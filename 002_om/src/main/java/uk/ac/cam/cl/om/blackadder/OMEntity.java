package uk.ac.cam.cl.om.blackadder;

import java.util.Map;

/**
 * Maps an ontology class IRI to its Blackadder RID, its subclasses and its instances. Each field
 * stays null until a constructor or setter supplies it.
 */
public class OMEntity {

	private String classIRI;

	private byte[] classRID; // Blackadder mapping

	private Map<String, byte[]> subClassIRIs;
	private Map<String, InstanceEntity> instances;

	public OMEntity() {
	}

	/**
	 * The maps are stored by reference, so later changes made by the caller show through here.
	 * classRID stays null until setClassRID is called.
	 */
	public OMEntity(String classIRI, Map<String, byte[]> subClassIRIs,
			Map<String, InstanceEntity> instances) {

		this.classIRI = classIRI;
		this.subClassIRIs = subClassIRIs;
		this.instances = instances;
	}

	/**
	 * subClassIRIs and instances stay null with this constructor, so callers must set them before
	 * using them.
	 */
	public OMEntity(String classIRI, byte[] classRID) {

		this.classIRI = classIRI;
		this.classRID = classRID;
	}

	/**
	 * Gets the OM IRI of this entity
	 * 
	 * @return An IRI.
	 */
	public String getClassIRI() {
		return classIRI;
	}

	/**
	 * Sets the IRI of this entity.
	 * 
	 * @param classIRI
	 */
	public void setClassIRI(String classIRI) {
		this.classIRI = classIRI;
	}

	/**
	 * Gets the IRIs and the RIDs of child classes. RIDs are in the byte array
	 * form and are <code>null</code> if the RID has not been requested.
	 * 
	 * @return A map containing mappings of class IRIs to the RIDs.
	 */
	public Map<String, byte[]> getSubClassIRIs() {
		return this.subClassIRIs;
	}

	/**
	 * Sets the IRIs of subclasses of this entity.
	 * 
	 * @param subClassIRIs
	 */
	public void setSubClassIRIs(Map<String, byte[]> subClassIRIs) {
		this.subClassIRIs = subClassIRIs;
	}

	/**
	 * Gets a map of instances of this class. The key of the map is an IRI.
	 * 
	 * @return A map containing IRIs mapped to instance objects.
	 */
	public Map<String, InstanceEntity> getInstances() {
		return this.instances;
	}

	/**
	 * Sets the map of instances of this entity.
	 * 
	 * @param instances
	 */
	public void setInstances(Map<String, InstanceEntity> instances) {
		this.instances = instances;
	}

	/**
	 * Gets the Blackadder RID of a class as a byte array.
	 * 
	 * @return A <code>byte</code> array of the RID. Returns <code>null</code>
	 *         if the RID has not been requested.
	 */
	public byte[] getClassRID() {
		return classRID;
	}

	/**
	 * Sets the Blackadder RID of a class.
	 * 
	 * @param classRID
	 *            An <code>byte</code> array of the RID.
	 */
	public void setClassRID(byte[] classRID) {
		this.classRID = classRID;
	}

}
