package uk.ac.cam.cl.om.blackadder;

import uk.ac.cam.cl.om.pubsub.Pubsubber;

/**
 * This class corresponds to an instance of an entity.
 */
public class InstanceEntity {
	
	private String iri;
	private byte[] rid;
	private Pubsubber.PacketType type;
	
	/**
	 * type is matched ignoring case against "Audio", "Video" and "EDL". Any other string leaves
	 * the packet type null, and a null type throws NullPointerException.
	 */
	public InstanceEntity(String iri, byte[] rid, String type) {
		this.iri = iri;
		this.rid = rid;
		
		if (type.equalsIgnoreCase("Audio")) {
			this.type = Pubsubber.PacketType.AUDIO;
		} else if (type.equalsIgnoreCase("Video")) {
			this.type = Pubsubber.PacketType.VIDEO;
		} else if (type.equalsIgnoreCase("EDL")) {
			this.type = Pubsubber.PacketType.EDL;
		}
	}
	
	/**
	 * Gets the OM IRI of this instance.
	 * @return An IRI.
	 */
	public String getIri() {
		return iri;
	}
	
	/**
	 * Sets the IRI of an instance.
	 * @param iri
	 */
	public void setIri(String iri) {
		this.iri = iri;
	}
	
	/**
	 * Gets the Blackadder RID of an instance as a byte array
	 * @return A <code>byte</code> array of the RID. Returns <code>null</code> if the RID has not been requested.
	 */
	public byte[] getRid() {
		return rid;
	}
	
	/**
	 * Sets the Blackadder RID of an instance.
	 * @param rid An <code>byte</code> array of the RID.
	 */
	public void setRid(byte[] rid) {
		this.rid = rid;
	}
	
	/**
	 * Gets the packet type of this instance.
	 * @return The packet type.
	 */
	public Pubsubber.PacketType getType() {
		return type;
	}
	
	/**
	 * Sets the packet type of this instance.
	 * @param type A new packet type.
	 */
	public void setType(Pubsubber.PacketType type) {
		this.type = type;
	}
}
