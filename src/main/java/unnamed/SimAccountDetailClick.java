package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

/**
 * The entry's "key" is required. It is logged by AOI name, and the whole Json goes to
 * accountDetail.
 */
final class SimAccountDetailClick extends MuClickListener {

    final SimDetailFragment fragment;
    final Json json;

    SimAccountDetailClick(SimDetailFragment fragment, Json json) {

        this.fragment = fragment;
        this.json = json;
    }

    @Override
    public void onMuClick(View view) {

        String key = this.json.getString("key");
        Bundle data = new Bundle(1);
        data.putString("acc_key", SimCallUtils.getAoiName(key));
        this.fragment.logAction("acc_det", data);

        this.fragment.accountDetail(json);
    }
}
