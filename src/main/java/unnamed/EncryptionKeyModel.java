/*
 * Hides the 16-byte database encryption key inside a larger generated byte block, kept as one
 * UModel row whose stored timestamp picks where the key starts in that block. init installs the
 * key into DbTable.encryptionKey only while that field still holds the default bytes. forceInit
 * either creates a new block or moves the current key into a fresh block at a new offset. save
 * swaps in the default key while writing, so the row can be read back before the real key is
 * known.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

import java.util.Arrays;

class EncryptionKeyModel extends UModel {
				
	private static final MuEnvironment log3 = MuEnvironment.get("TheKeyMaker");
	
	public static final String CATEGORY = "BANGALORE, INDIA";
	private static final String PRIMARY_KEY = "PK";
	private static final String FULL_KEY = "fullKey";
	
	/**
	 * Generated block holding the key; kept in the row payload as Base64 under "fullKey". A null
	 * value means no key has been stored yet.
	 */
	private byte[] fullKey;
	/**
	 * Source of the key's start offset in fullKey; after a load it is the row's insertTs, see
	 * afterSelect.
	 */
	private long timestamp;
	
	/**
	 * getNew passes a null payload, so a new instance keeps fullKey null, and forceInit reads that
	 * as "no stored key".
	 */
	private EncryptionKeyModel(String cat, String primaryKeyValue, Json payLoad, int version) {
		super(cat, primaryKeyValue, payLoad, version);
		
		if(payLoad == null)
			return;
		
		String encoded = payLoad.optString(FULL_KEY, null);		
		if(encoded != null) {
			fullKey = log3.crypto.decodeBase64(encoded.getBytes());
		}
	}
	
	public static EncryptionKeyModel getInstance() {
		return (EncryptionKeyModel) getOrCreate(EncryptionKeyModel.class, CATEGORY, PRIMARY_KEY);
	}
		
	public void init() {
		// Default bytes in DbTable mean the real key has not been installed in this run yet.
		if(Arrays.equals(DbTable.encryptionKey, "EXAMPLE, COMPANY".getBytes())) { // Encryption Key Not yet set 
			forceInit();
			
		} else { // INitialization Not required
			log3.log.info("exiting init as init is already done");
		}
	}
	
	public void forceInit() {
		if(fullKey == null) { // no stored key yet: create one
			fullKey = log3.crypto.generateKey();
			// Random start: now plus 10000..20000. The row is inserted with this timestamp, so the
			// same offset is found again after a reload.
			timestamp = log3.date.getTime() + log3.number.getRandomInt(10000, 20000);
			
			insertWithTs(timestamp);
			DbTable.encryptionKey = readKey(fullKey, timestamp);
			
		} else {// stored key: move it into a fresh key at a new position
			// The active key is read from the old block, then written into the new block at the
			// new offset, so DbTable.encryptionKey keeps the same 16 bytes.
			byte[] prevEncryptionKey = readKey(fullKey, timestamp);
			fullKey = log3.crypto.generateKey();
			timestamp = log3.date.getTime();
			copyKey(prevEncryptionKey, fullKey, timestamp);
			// Delete then insert, so the row carries the new timestamp that afterSelect will read
			// back as the offset.
			hardDelete();
			insertWithTs(timestamp);
			DbTable.encryptionKey = prevEncryptionKey;
		}
		log3.log.info("init successful");
	}
	
	@Override
	public void afterSelect(SelectMode pMode) {
		super.afterSelect(pMode);
		// Restores the offset from insertTs; without it, readKey would start at index 0.
		timestamp = getInsertTs(); 
	}
	
	@Override
	public int toModelJson(Json pDbJson) {
		if(fullKey != null) {
			String encoded = new String(log3.crypto.encodeBase64(fullKey));
			pDbJson.put(FULL_KEY, encoded);
		}

		// Becomes the row version through UModel.beforeUpsert.
		return 1;
	}
	
	@Override
	public void save() { // Do not over-ride this unless you know what you are doing
		// stored under the default key, then the active key is restored
		
		byte[] prevKey = DbTable.encryptionKey;
		// The row is written under the default key and not the active one, so init can read it
		// before any key is installed.
		DbTable.encryptionKey = "EXAMPLE, COMPANY".getBytes();
		
		hardDelete();		
		insertWithTs(timestamp);
		
		DbTable.encryptionKey = prevKey;
	}

	private void copyKey(byte[] prevEncryptionKey, byte[] fullKey2, long timestamp2) {
		// Writes the old key into fullKey2, starting at timestamp % length and wrapping to 0.
		// Example with a 32-byte block and timestamp 1000: 1000 % 32 = 8, so bytes 0..15 land at
		// 8..23. With a start of 20, they land at 20..31 and then 0..3.
		int delta = (int) (timestamp2%fullKey2.length);
		
		for(int src=0; src< prevEncryptionKey.length; src++) {
			if(delta == fullKey2.length) {
				delta = 0;
			}
			fullKey2[delta] = prevEncryptionKey[src];
			
			delta++;
		}
	}
	
	private byte[] readKey(byte[] fullKey, long timestamp) {
		// Mirror of copyKey: reads 16 bytes from the same start offset with the same wrap, so it
		// returns what copyKey wrote for an equal timestamp.
		byte[] encryptionKey = new byte[16];
		int delta = (int) (timestamp%fullKey.length);
		
		for(int src=0; src<encryptionKey.length; src++) {
			if(delta == fullKey.length) {
				delta = 0;
			}
			encryptionKey[src] = fullKey[delta];
			delta++;
		}

		return encryptionKey;
	}

	@Override
	public String getPrimaryKey() {
		return PRIMARY_KEY;
		
	}
}
