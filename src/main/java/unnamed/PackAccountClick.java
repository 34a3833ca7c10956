/*
 * Click handler for a pack's account row. It logs "pack_ac" with an account name derived from the
 * JSON "key", then asks the fragment to show account details from the same JSON.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class PackAccountClick extends MuClickListener {

final SimDetailFragment fragment;
final Json json;

    PackAccountClick(SimDetailFragment fragment, Json json) {

        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void onMuClick(View view) {

        String key = this.json.getString("key");
        Bundle data = new Bundle(1);
        data.putString("acc_key", SimCallUtils.getAoiName(key));
        this.fragment.logAction("pack_ac", data);

        this.fragment.accountDetail(this.json);
    }
}
