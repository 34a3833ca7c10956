/*
 * Shows a vertical list of offers, given as a JSON string in the launch map, under a toolbar with
 * the given title. The string is parsed into a JsonArray and handed, with the category, to an
 * adapter for a RecyclerView.
 */
package in.zalridor.bi.ui.screen.offer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import unnamed.MuEnvironment;
import unnamed.OfferAdapter;

public class OfferActivity extends BaseActivity {

  public static final String OFFERS = "offers";
  public static final String TITLE = "title";
  public static final String CATEGORY = "cat";

  private static final MuEnvironment log = MuEnvironment.get("OfferActivity");

  @Override
  public MuEnvironment getMu() {
    return log;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json muMap) {
    if (!super.onMuCreate(savedInstanceState, muMap)) return false;

    // All three values are read with the required getter rather than the optional one.
    String offersStr = muMap.getString(OFFERS);
    String title = muMap.getString(TITLE);
    String cat = muMap.getString(CATEGORY);
    // The offers arrive as a serialized JSON array and are parsed here.
    JsonArray offers = new JsonArray(offersStr);
    setupToolbar(title, true);
    setScreen(R.layout.activity_mu_offer);
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.offer__list);
    // The category is passed to the adapter along with the offers.
    OfferAdapter adapter = new OfferAdapter(this, offers, cat);

    // Declares that adapter content changes do not change the list's own size, so it skips
    // relayout for them.
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    return true;
  }

  @Override
  public String getAoiScreenName() {
    return "off";
  }
}
