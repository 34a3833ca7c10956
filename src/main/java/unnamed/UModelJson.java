/*
 * UModel whose payload is set directly instead of being built by toModelJson: save(key, val)
 * stores both and upserts. beforeUpsert is emptied, so val and key are kept as given. Both
 * abstract hooks assert if ever called.
 */
package unnamed;

import in.zalridor.mu.ds.Json;

public class UModelJson extends UModel {

	private static final MuEnvironment log2 = MuEnvironment.get("UModelJson");

	protected UModelJson(String category, String primaryKeyValue, Json payLoad, int version) {
		super(category, primaryKeyValue, payLoad, version);
	}

	// Do not override this class. 

	@Override
	public String getPrimaryKey() {
		log2.asserT(false, "getPrimaryKey should never get called");
		return null;
	}

	@Override
	public int toModelJson(Json json) {
		log2.asserT(false, "toJson should never get called");
		return 0;
	}

	@Override
	public Json getJson() {
		return super.getJson();
	}


	@Override
	public void setJson(Json val) {
		super.setJson(val);
	}

	public void save(String key, Json val) {
		log2.asserT(key != null && val != null, "save: invalid params");
		setPrimaryKey(key);
		setJson(val);

		upsert();
	}

	@Override
	public void beforeUpsert() {
		// intentional empty
	}
}
