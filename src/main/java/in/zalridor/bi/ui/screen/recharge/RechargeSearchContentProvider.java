/*
 * Recent-query suggestion provider whose authority and mode are the ones
 * RechargePlanSearchActivity uses when saving search queries.
 */
package in.zalridor.bi.ui.screen.recharge;

import android.content.SearchRecentSuggestionsProvider;

public class RechargeSearchContentProvider extends SearchRecentSuggestionsProvider {
  public static final String AUTHORITY = "in.zalridor.RechargeSearchContentProvider";
  public static final int MODE = DATABASE_MODE_QUERIES;
  
  public RechargeSearchContentProvider() {
    setupSuggestions(AUTHORITY, MODE);
  }
}
