/*
 * Offers tab screen. loadData requests offer data from the umbrella service, and onDataLoaded
 * stores the per-category cap and the category list. paintUI then builds an OfferCatAdapter over
 * that data, or shows an empty message when there is none. dataLoadReqId is -1 whenever no request
 * is pending, and internet events trigger a reload only in that state. The adapter's ad timer
 * follows the start and stop callbacks, and its ad is released when the view is destroyed or when
 * a new adapter replaces it.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

public final class OfferFragment extends MuFragment3 {

    /**
     * OfferCategoryHolder compares category names to this value, ignoring case, to choose recharge
     * rows over product rows.
     */
    public static final String CAT_RECH = "recharge";

    /**
     * The environment is static, so the static price, discount and coupon string helpers can use
     * it without an instance.
     */
    static final MuEnvironment muInstance = MuEnvironment.get("OfferFragment");

    private ViewGroup offerView;
    private RecyclerView recyclerView;
    private View emptyView;

    private OfferCatAdapter adapter;
    private int maxOfferCount;
    private JsonArray catWiseOffers;

    @Override
    public String getPageTitle() {
        return muInstance.screen.getString(R.string.offers);
    }

    public static OfferFragment newInstance() {

        OfferFragment fragment = new OfferFragment();
        // -1 means no request is in flight, so internet events are acted on until loadData starts
        // a request.
        fragment.dataLoadReqId = -1;
        return fragment;
    }

    @Override
    public void loadData() {
        // The returned id is kept so that onMuEvent ignores internet events while this request is
        // pending.
        this.dataLoadReqId = muInstance.ui.umbrella.getOfferFragmentData(muInstance, this);
    }

    @Override
    public void onDataLoaded(Json dataSet) {
        // Resetting the id to -1 re-enables reloads triggered by events.
        this.dataLoadReqId = -1;
        Json offerFragmentData = dataSet.optJson("offerFragmentData");
        // maxOfferCount is later passed to the OfferCatAdapter constructor.
        this.maxOfferCount = offerFragmentData.getInt("catWiseMaxOfferCount");
        // catWiseOffers may be null here; paintUI treats null and an empty array the same way.
        this.catWiseOffers = offerFragmentData.optJsonArray("catWiseOffers", null);
    }

    @Override
    public MuEnvironment getMu() {
        return muInstance;
    }

    @Override
    public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View screenView = super.onMuCreateView(inflater, container, savedInstanceState);

        this.offerView = (ViewGroup) inflater.inflate(R.layout.fragment_offer_view, this.containerContent, false);
        this.recyclerView = (RecyclerView) this.offerView.findViewById(R.id.recycler_offer_view);
        this.emptyView = this.offerView.findViewById(R.id.view_offer_empty);

        View buttonFormRetry = this.offerView.findViewById(R.id.button_offer_retry);
        buttonFormRetry.setOnClickListener(new OfferRetryClick(this));

        this.containerContent.addView(this.offerView);
        return screenView;
    }

    @Override
    public void onMuStart() {
        super.onMuStart();

        if (this.adapter != null) {
            // The adapter exists only after a paint with offers, so the timer restarts only from
            // then on.
            this.adapter.startAdTimer();
        }
    }

    @Override
    public void onMuStop() {
        if (this.adapter != null) {
            // The timer is stopped before the base stop logic runs.
            this.adapter.stopAdTimer();
        }
        super.onMuStop();
    }

    @Override
    public void onMuActivityCreated(Bundle savedInstanceState) {
        super.onMuActivityCreated(savedInstanceState);
        // The subscription lasts until onMuDestroy, not onMuDestroyView.
        muInstance.eventBus.subscribe(this, "Doorsanchar.Internet.EventId");
    }

    @Override
    protected void onMuEvent(String event, Json data) {

        muInstance.log.trace("onMuEvent {} {}", event, data);

        // When a load is pending, every event is dropped, including those not handled by this
        // switch, so requests never overlap.
        if (dataLoadReqId != -1)
            return;

        switch (event) {
            case "Doorsanchar.Internet.EventId":
                ConnectionType netStatus = (ConnectionType) data.opt("netType");
                // Losing data does nothing; any other net type reloads the offers.
                if (netStatus == ConnectionType.NO_DATA) return;
                this.reload();
                break;

            default:
                super.onMuEvent(event, data);

        }
    }

    @Override
    public void onDataLoadFailed(ResponseCode status) {

        this.dataLoadReqId = -1;

        // reload hid the content, so it is shown again here so that the retry panel in emptyView
        // becomes visible.
        this.containerContent.setVisibility(View.VISIBLE);
        this.containerWait.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);

        TextView labelOfferErrorMsg = (TextView) this.offerView.findViewById(R.id.label_offer_error_msg);

        // _NO_INTERNET_ gets the wait-for-connection text; every other code gets a generic
        // try-again message.
        if (status == ResponseCode._NO_INTERNET_) {
            labelOfferErrorMsg.setText(R.string.pls_wait_connect_net);
        } else {
            labelOfferErrorMsg.setText(R.string.our_bad_pls_try);
        }
    }

    @Override
    public void paintUI() {

        muInstance.log.trace("Came to paint UI");

        // A null or empty category list shows the empty panel and is reported through codeBug.
        if (this.catWiseOffers == null || this.catWiseOffers.size() == 0) {

            this.recyclerView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);

            TextView labelOfferErrorMsg = (TextView) this.offerView.findViewById(R.id.label_offer_error_msg);
            labelOfferErrorMsg.setText(R.string.not_able_to_give_you_offers);

            muInstance.codeBug(new ResponseBugException("Got no offers for user"));

        } else {

            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);

            // The old adapter's timer is stopped and its ad is released before it is replaced, so
            // a repaint does not leave the old ad running.
            if (this.adapter != null) {
                this.adapter.stopAdTimer();
                this.adapter.releaseAd();
            }
            this.adapter = new OfferCatAdapter(this, this.catWiseOffers, this.maxOfferCount);

            this.recyclerView.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    @Override
    public void onMuDestroyView() {

        // Only the ad is released here; the adapter itself is kept for onMuStart and onMuSelect.
        if (this.adapter != null) {
            this.adapter.releaseAd();
        }

        super.onMuDestroyView();
    }

    @Override
    public void onMuDestroy() {
        // This matches the subscription made in onMuActivityCreated.
        muInstance.eventBus.unsubscribe(this, "Doorsanchar.Internet.EventId");
        super.onMuDestroy();
    }

    @Override
    public void onMuSelect() {
        // Selecting the tab loads an ad only once an adapter exists.
        if (this.adapter != null) {
            this.adapter.loadAd();
        }
    }

    @Override
    public String getAoiScreenName() {
        return "offer";
    }

    public static String getPriceStr(int price) {
        // For example, a price of 499 gives the rupee sign followed by 499.
        return muInstance.screen.getString(R.string.rupee_sign) + price;
    }

    public static String getPerDropStr(double dropPercent) {
        // Math.round turns a value such as 12.5 into 13 before it is formatted into the
        // discount_upto string.
        return muInstance.screen.getString(R.string.discount_upto, Math.round(dropPercent));
    }

    public static String getCodeStr(String code) {
        return muInstance.screen.getString(R.string.coupon_code_is, code);
    }

    @Override
    public String getFragmentTag() {
        return "Screen.Landing.Offer.Tag";
    }

    /**
     * Shows the wait view and hides the content before requesting again. onDataLoaded or
     * onDataLoadFailed later clears the pending id.
     */
    final void reload() {
        this.containerWait.setVisibility(View.VISIBLE);
        this.containerContent.setVisibility(View.GONE);
        loadData();
    }
}
