/*
 * RecyclerView adapter for offer categories owned by an OfferFragment. The constructor orders the
 * plan Json objects by their priority field into JsonOfferItem wrappers. Each item's viewType then
 * selects either a data-bound category row or an ad row built around adView. The adapter also
 * holds a placement ad loader for "pl_offer", and its load and timer calls do nothing once
 * releaseAd has cleared that loader.
 */
package unnamed;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

final class OfferCatAdapter extends RecyclerView.Adapter {
    final static MuEnvironment log = MuEnvironment.get(OfferCatAdapter.class.getSimpleName());

    int category;
    List items;
    OfferFragment owner;
    private PlacementAdLoader adManager;
    boolean adLoaded;
    View adView;
    OfferCatAdapter self = this;

    OfferCatAdapter(OfferFragment owner, List<Json> mPlanList, int category) {

        this.owner = owner;
        this.category = category;

        this.items = new ArrayList();

        // For each priority from 1 to the list size, the first Json with that priority is added.
        // Later duplicates and out-of-range priorities are dropped. For example, priorities 2, 1,
        // 1 yield two items: priority 1, then priority 2.
        for(int i = 1; i <= mPlanList.size(); i++) {

            for(Json o : mPlanList) {

                if(o.getInt("priority") == i) {
                    this.items.add(new JsonOfferItem(this, o));
                    break;
                }
            }
        }

        adManager = PlacementAdLoader.create((BaseActivity) owner.getActivity(), "pl_offer");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 0 is a category row and type 2 an ad row that wraps adView as it is at creation;
        // any other type throws.
        switch (viewType) {
            case 0:
                final OffCatItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.off_cat_item, parent, false);
                holder = new OfferCategoryHolder(this, binding);
                break;
            case 2:
                holder = new AdViewHolder3(this, adView);
                break;
            default:
                throw new ResponseBugException("Invalid View type : " + viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A category row binds its item's Json, so every item at a type 0 position must be a
        // JsonOfferItem; an ad row binds with no data.
        if (holder instanceof OfferCategoryHolder) {
            ((OfferCategoryHolder) holder).bind(((JsonOfferItem) items.get(position)).json);
        } else if (holder instanceof AdViewHolder3)
            ((AdViewHolder3)holder).bind();
    }

    /**
     * Destroys the ad and drops the loader, so later load and timer calls, and a second release,
     * do nothing.
     */
    void releaseAd() {
        if (adManager != null) {
            adManager.destroyAd();
            adManager = null;
        }
    }

    void loadAd() {
        if (adManager != null)
            adManager.loadNativeAdvanced(new AdLoadedListener(this));
    }

    void startAdTimer() {
        if (adManager != null)
            adManager.startTimer();
    }

    void stopAdTimer() {
        if (adManager != null)
            adManager.stopTimer();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Every item must extend OfferItemBase, because this viewType drives onCreateViewHolder.
        return ((OfferItemBase)items.get(pos)).viewType;
    }
}
