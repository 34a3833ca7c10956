/*
 * Click handler for a server-supplied direct ad. It logs a "direct_ad_clicked" action tagged with
 * the placement, then opens the ad's targetUrl with a view intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import in.zalridor.mu.ds.Json;

final class DirectAdClickListener extends MuClickListener {

    final PlacementAdLoader owner;
    final Json json;

    DirectAdClickListener(PlacementAdLoader owner, Json json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void onMuClick(View widget) {
        Bundle data = new Bundle();
        data.putString("placement", owner.placementId);
        owner.activity.logAction("direct_ad_clicked", data);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.getString("targetUrl")));
        // The intent is pinned to the hard-coded package only when that package is installed;
        // otherwise the system chooses a handler for the URL.
        if (PlacementAdLoader.logger.android.isPackagePresent("com.android.chrome")) intent.setPackage("com.android.chrome");
        owner.activity.startActivity(intent);
    }
}
