/*
 * Lets the user search recharge plans for one operator and circle, typing the query into a
 * SearchView and seeing the results in a list. onQueryTextSubmit trims and checks a submitted
 * query, then runSearch sends it and stores it as the last query. The reply reaches onMuResponse,
 * which refills the adapter. The stored query also decides what onNewIntent saves as a recent
 * suggestion and whether a clicked suggestion is run again.
 */
package in.zalridor.bi.ui.screen.recharge;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import unnamed.MuEnvironment;
import unnamed.Operator;
import unnamed.PlanSearchAdapter;
import unnamed.ResponseCode;

public class RechargePlanSearchActivity extends BaseActivity implements
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
  
  public static final String SIM_SERIAL = "simSerial";
  public static final String OP_CODE = "opCode";
  public static final String CR_CODE = "crCode";
  public static final String NUMBER = "number";
  private static final MuEnvironment mu = MuEnvironment.get("RechargePlanSearchActivity");
  
  /**
   * Last query sent; null before the first search.
   */
  private String opCode;
  private String crCode;
  private String simSerial;
  private SearchView searchView;
  private PlanSearchAdapter searchAdapter;
  private int searchRequestId;
  private String query;
  
  @Override
  public MuEnvironment getMu() {
    return mu;
  }
  
  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentBundle) {
    if(!super.onMuCreate(savedInstanceState, intentBundle))
      return false;
  
    this.opCode = intentBundle.getString(OP_CODE);
    this.crCode = intentBundle.getString(CR_CODE);
    this.simSerial = intentBundle.optString(SIM_SERIAL, null);
    String number = intentBundle.optString(NUMBER, null);
    
    String op = Operator.getUiOperatorName(this.opCode);
    // The title joins the separator string, the operator's display name and the raw circle code.
    this.setupToolbarWithSearch(this.mu.screen.getString(R.string.operator_circle_separator) + " " + op + ", " + this.crCode, true);
    this.setScreen(R.layout.activity_plan_search);
    
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    this.searchView = (SearchView) findViewById(R.id.plan_search);
    // Links the view to this activity's searchable setup, so the default submit action sends a
    // search intent that onNewIntent handles.
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setOnQueryTextListener(this);
    searchView.setSubmitButtonEnabled(true);
    searchView.setOnSuggestionListener(this);
    
    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.results_rc);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Starts with an empty plan list; showResults replaces it.
    this.searchAdapter = new PlanSearchAdapter(this, this, this.simSerial, number, this.opCode, this.crCode,
            Collections.emptyList(), false);
    recyclerView.setAdapter(this.searchAdapter);
    
    return true;
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    
    // Only the query that the submit has just searched, which passed its checks, is stored as a
    // recent suggestion.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      
      // The trimmed text is compared, so a query typed with spaces around it, such as " abc ",
      // still matches a stored "abc".
      if (query == null || this.mu.string.notEquals(this.query, query.trim())) return;
      query = query.trim();
      
      SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, RechargeSearchContentProvider.AUTHORITY, RechargeSearchContentProvider.MODE);
      suggestions.saveRecentQuery(query, null);
    }
    
  }
  
  @Override
  public boolean onQueryTextChange(String newText) {
    // Returning false leaves typing to the SearchView; searches run only on submit.
    return false;
  }
  
  @Override
  public boolean onQueryTextSubmit(String s) {
    
    // The search runs before the SearchView's default action, which the false return keeps, so
    // this.query already matches when the search intent reaches onNewIntent. A rejected query
    // shows a toast and leaves this.query unchanged.
    String query = s.trim();
    if (this.isInvalidQuery(query)) {
      this.mu.screen.showToast(R.string.blank_query);
      return false;
    }
    if (this.hasSpecialChars(query)) {
      this.mu.screen.showToast(R.string.special_chars_not_allowed);
      return false;
    }
    
    this.runSearch(query);
    return false;
  }
  
  @Override
  public void onMuResponse(int requestId, ResponseCode responseCode, Json params) {
    // Non-success responses, like responses to other requests, are passed to super.
    if (responseCode == ResponseCode._SUCCESS_
            && requestId == this.searchRequestId) {
      JsonArray results = params.optNewJsonArray("taggedPlans");
      ((TextView) findViewById(R.id.no_results_tv)).setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
      this.showResults(results);
    } else {
      super.onMuResponse(requestId, responseCode, params);
    }
  }
  
  @Override
  public String getAoiScreenName() {
    return "rch_plan_srch";
  }
  
  private void runSearch(String query) {
    // onMuResponse recognises the reply by this id; a later search replaces it, so a late reply to
    // an earlier search goes to super.
    this.searchRequestId = this.mu.ui.rechargeMonitor.getPlansForSearchQuery(this.mu, this, this.opCode, this.crCode, this.simSerial, query);
    this.query = query;
  }
  
  private void showResults(JsonArray results) {
    PlanSearchAdapter.setPlans(this.searchAdapter, new ArrayList());
    PlanSearchAdapter.setPlans(this.searchAdapter, results);
    this.searchAdapter.notifyDataSetChanged();
  }
  
  @Override
  public boolean onSuggestionClick(int position) {
    // Submits the clicked suggestion only when it differs from the last query, since
    // isInvalidQuery would reject the same text with a toast; returning false lets the SearchView
    // handle the click as well.
    SearchView searchView = (SearchView) findViewById(R.id.plan_search);
    Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
    String suggestion = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
    
    if (this.mu.string.notEquals(this.query, suggestion)) {
      searchView.setQuery(suggestion, true);
    }
    return false;
  }
  
  @Override
  public boolean onSuggestionSelect(int position) {
    return false;
  }
  
  private boolean isInvalidQuery(String query) {
    // Blank text, a repeat of the last query, or "0" is invalid; the digits clause reduces to an
    // exact "0" match, so "00" passes.
    return (this.mu.string.isBlank(query) || this.mu.string.equals(this.query, query) || query.matches("\\d+")
            && this.mu.string.equals("0", query));
  }
  
  private boolean hasSpecialChars(String query) {
    // Any character other than ASCII letters, digits and space rejects the query; "data+sms" fails
    // on the "+".
    Pattern pattern = Pattern.compile("[^A-Za-z0-9 ]");
    return pattern.matcher(query).find();
  }
  
}
