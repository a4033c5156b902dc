/*
 * Wraps a Blackadder connection behind BAHandler, building scope and item identifiers and sending
 * publish, subscribe and event calls to either a blocking or a non-blocking wrapper. The
 * constructor loads the native libraries, decodes the fixed hex identifiers into byte arrays and
 * picks the wrapper from blockType. Every later method switches on that same blockType and casts
 * the shared wrapper field to the matching class, passing the stored strategy byte on each call.
 * Item paths are handled as a scope prefix followed by an 8-byte item id, which the subscribe
 * methods split apart and publishCatItem joins together.
 */
package uk.ac.cam.cl.om.blackadder;

import java.util.Arrays;

import uk.ac.cam.cl.om.ontology.AbstractPublication;
import uk.ac.cam.cl.om.pubsub.Pubsubber;
import uk.ac.cam.cl.om.util.IDGenerator;
import uk.ac.cam.cl.om.util.ProjectPropertiesSingleton;
import uk.ac.cam.cl.om.util.Util;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAEvent;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAHelper;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAWrapper;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAWrapperNB;
import uk.ac.cam.cl.xf214.blackadderWrapper.BAWrapperShared;
import uk.ac.cam.cl.xf214.blackadderWrapper.callback.BlockingQueueCallback;

/**
 * BADefaultHandler is the default implementation of the {@link BAHandler} interface and it provides a default environment to work with Blackadder.
 * 
 * @see BAHandler
 */
public class BADefaultHandler implements BAHandler {

	private final String BA_ROOT_ID = "4545454545454545"; // Blackadder rootScopeID
	private final String META_ID = "1212121212121212";
	private final String QUERY_ID = "BBBBBBBBbbbbbbbb";
	private final String ANSWER_ID = "AAAAAAAAaaaaaaaa";
	/**
	 * Decoded forms of the hex constants, set once in the constructor. Only rootScopeId can be
	 * replaced later; the query and response methods still build their paths from the BA_ROOT_ID
	 * string.
	 */
	private byte[] rootScopeId;
	private byte[] metaId;
	private byte[] queryId;
	private byte[] answerId;
	/**
	 * Dissemination strategy byte handed unchanged to every wrapper call.
	 */
	private byte strategy;
	private BAWrapperShared wrapper;
	private Pubsubber.BlockType blockType;
	/**
	 * Set only in NONBLOCKING mode, where it queues incoming events; it stays null when blocking.
	 */
	private BlockingQueueCallback callback;

	public BADefaultHandler(byte strategy, Pubsubber.BlockType blockType) {
		// The property value is joined directly to the file names, so it must end with a path
		// separator.
		String sharedObjPath = ProjectPropertiesSingleton.getInstance().getProperty("BAWrapperPath");
		// Both native libraries are set up here, before either getWrapper call below.
		System.load(sharedObjPath + "libblackadder.so");
		BAWrapper.configureObjectFile(sharedObjPath + "libuk_ac_cam_cl_xf214_blackadderWrapper.so");
		this.strategy = strategy;
		rootScopeId = BAHelper.hexToByte(BA_ROOT_ID);
		metaId = BAHelper.hexToByte(META_ID);
		queryId = BAHelper.hexToByte(QUERY_ID);
		answerId = BAHelper.hexToByte(ANSWER_ID);
		this.blockType = blockType;
		switch (blockType) {
		case BLOCKING:
			this.wrapper = BAWrapper.getWrapper();
			break;
		case NONBLOCKING:
			this.wrapper = BAWrapperNB.getWrapper();
			// Events wait in this queue, which holds up to 1000, until getNextEvent takes them.
			this.callback = new BlockingQueueCallback(1000);
			BAWrapperNB.setCallback(callback);
		}
	}
	
	public byte[] getRootScopeId() {
		return rootScopeId;
	}

	public void setRootScopeId(byte[] rootScopeId) {
		this.rootScopeId = rootScopeId;
	}

	public BAWrapperShared getWrapper() {
		return wrapper;
	}

	public void setWrapper(BAWrapper wrapper) {
		this.wrapper = wrapper;
	}
	
	/**
	 * Publishes the root scope with an empty prefix, so it sits at the top level, and returns its
	 * id.
	 */
	public byte[] publishRootScope() {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishScope(rootScopeId, new byte[0], strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishScope(rootScopeId, new byte[0], strategy, null);
			break;
		}

		return rootScopeId;
		
	}
	
	/**
	 * The answer scope is published directly under the root scope; publishResponse relies on this
	 * layout.
	 */
	public byte[] publishAnswerScope() {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishScope(answerId, rootScopeId, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishScope(answerId, rootScopeId, strategy, null);
			break;
		}

		return answerId;
	}
	
	public byte[] publishQueryScope() {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishScope(this.queryId, rootScopeId, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishScope(this.queryId, rootScopeId, strategy, null);
			break;
		}
		
		return queryId;
	}
	
	/**
	 * Drops any existing subscription to the meta item under root before subscribing again, so the
	 * wrapper gets a fresh subscribe call each time.
	 */
	public void subscribeRootScope() {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).unsubscribeItem(metaId, rootScopeId, strategy, null);
			((BAWrapper) wrapper).subscribeItem(metaId, rootScopeId, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).unsubscribeItem(metaId, rootScopeId, strategy, null);
			((BAWrapperNB) wrapper).subscribeItem(metaId, rootScopeId, strategy, null);
			break;
		}
	}
	
	public void subscribeScope(byte[] scope) {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).subscribeScope(scope, rootScopeId, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).subscribeScope(scope, rootScopeId, strategy, null);
			break;
		}
	}
	
	public void subscribeItem(byte[] rid) {
		// The last 8 bytes are the item id and everything before them is the scope prefix; a
		// 24-byte rid gives bytes 0 to 15 as scope and 16 to 23 as item. A rid of exactly 8 bytes
		// gives an empty prefix, and a shorter one makes Arrays.copyOfRange throw.
		int len = rid.length;
		byte[] SId = Arrays.copyOfRange(rid, 0, len - 8);
		byte[] newRId = Arrays.copyOfRange(rid, len - 8, len);
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).subscribeItem(newRId, SId, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).subscribeItem(newRId, SId, strategy, null);
			break;
		}
	}
	
	public void unsubscribeItem(byte[] rid) {
		int len = rid.length;
		byte[] SId = Arrays.copyOfRange(rid, 0, len - 8);
		byte[] newRId = Arrays.copyOfRange(rid, len - 8, len);
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).unsubscribeItem(newRId, SId, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).unsubscribeItem(newRId, SId, strategy, null);
			break;
		}
	}
	
	/**
	 * Splits the rid like subscribeItem, then unsubscribes before subscribing, like
	 * subscribeRootScope.
	 */
	public void subscribeCatItem(byte[] rid) {
		int len = rid.length;
		byte[] SId = Arrays.copyOfRange(rid, 0, len - 8);
		byte[] newRId = Arrays.copyOfRange(rid, len - 8, len);
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).unsubscribeItem(newRId, SId, strategy, null);
			((BAWrapper) wrapper).subscribeItem(newRId, SId, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).unsubscribeItem(newRId, SId, strategy, null);
			((BAWrapperNB) wrapper).subscribeItem(newRId, SId, strategy, null);
			break;
		}
	}
	
	/**
	 * The id comes from scopeString through IDGenerator's DETERMINISTIC strategy. Only the new id
	 * is returned, not prefix plus id, so callers must join it to prefixScope themselves.
	 */
	public byte[] publishScope(String scopeString, byte[] prefixScope) {
		String newScopeIDString = IDGenerator.getNextID(scopeString,
				IDGenerator.IDStrategy.DETERMINISTIC);
		byte[] newScopeID = BAWrapperShared
				.c_hex_to_char(newScopeIDString);
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishScope(newScopeID, prefixScope,
					strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishScope(newScopeID, prefixScope,
					strategy, null);
			break;
		}
		
		return newScopeID;
	}
	
	/**
	 * Publishes the meta item in the given scope and returns prefixScope followed by metaId, the
	 * prefix-then-item layout that subscribeItem and subscribeCatItem split.
	 */
	public byte[] publishCatItem(byte[] prefixScope) {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishItem(metaId, prefixScope, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishItem(metaId, prefixScope,
					strategy, null);
			break;
		}
		
		return Util.concat(prefixScope, metaId);
	}
	
	/**
	 * The item id is decoded from the publication's hex id string and published under the scope
	 * returned by p.getParent().
	 */
	public byte[] publishItem(AbstractPublication p) {
		byte[] newItemID = BAWrapperShared.c_hex_to_char(p.getIdString());
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishItem(newItemID, p.getParent(),
					strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishItem(newItemID, p.getParent(),
					strategy, null);
			break;
		}
		
		return newItemID;
	}
	
	/**
	 * Uses the same item id as publishItem but places it under originalScopeID instead of the
	 * publication's parent.
	 */
	public byte[] republishItem(AbstractPublication p, byte[] originalScopeID) {
		byte[] newItemID = BAWrapperShared.c_hex_to_char(p.getIdString());
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishItem(newItemID, originalScopeID,
					strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishItem(newItemID, originalScopeID,
					strategy, null);
			break;
		}
		
		return newItemID;
	}
	
	/**
	 * The non-blocking wrapper also needs the payload length, taken from data.length.
	 */
	public void publishData(byte[]id, byte[] data) {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishData(id, strategy, null, data);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishData(id, strategy, null, data, data.length);
			break;
		}
	}
	
	/**
	 * The query scope path is the root and query hex strings joined before decoding, matching the
	 * scope that publishQueryScope places under root. The BA_ROOT_ID constant is used, so a root
	 * changed with setRootScopeId is not reflected here.
	 */
	public void publishQuery(String id) {
		
		byte[] realQueryScope = BAHelper.hexToByte(BA_ROOT_ID + QUERY_ID);
		byte[] newItemID = BAHelper.hexToByte(id);
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishItem(newItemID, realQueryScope, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishItem(newItemID, realQueryScope,
					strategy, null);
			break;
		}
	}
	
	/**
	 * Removes an item that publishQuery placed, using the same scope path and id decoding.
	 */
	public void unPublishQuery(String id) {
		
		byte[] realQueryScope = BAHelper.hexToByte(BA_ROOT_ID + QUERY_ID);
		byte[] newItemID = BAHelper.hexToByte(id);
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).unpublishItem(newItemID, realQueryScope, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).unpublishItem(newItemID, realQueryScope,
					strategy, null);
			break;
		}
	}
	
	/**
	 * Same as publishQuery but under the answer scope that publishAnswerScope creates.
	 */
	public void publishResponse(String id) {
		
		byte[] realAnswerScope = BAHelper.hexToByte(BA_ROOT_ID + ANSWER_ID);
		byte[] newItemID = BAHelper.hexToByte(id);
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).publishItem(newItemID, realAnswerScope, strategy, null);
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).publishItem(newItemID, realAnswerScope,
					strategy, null);
			break;
		}
	}
	
	/**
	 * Blocking mode reads straight from the wrapper; non-blocking mode takes from the callback
	 * queue, and the InterruptedException comes from that wait.
	 */
	public BAEvent getNextEvent() throws InterruptedException {
		switch (blockType) {
		case BLOCKING:
			return ((BAWrapper) wrapper).getNextEventDirect();
		case NONBLOCKING:
			return callback.getNextEvent();
		}
		// Reached only if blockType matches neither case.
		return null;
	}

	public void disconnect() {
		switch (blockType) {
		case BLOCKING:
			((BAWrapper) wrapper).disconnect();
			break;
		case NONBLOCKING:
			((BAWrapperNB) wrapper).disconnect();
			break;
		}
	}
	
	public byte[] getMetaId() {
		return metaId;
	}

	public byte[] getQueryId() {
		return queryId;
	}

	public byte[] getAnswerId() {
		return answerId;
	}
}
