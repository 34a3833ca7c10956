/*
 * RecyclerView adapter for the inbox. It flattens breaking and regular news into article entries
 * and splices in at most one native ad entry. Each entry's viewType tells article rows from the ad
 * row, and it drives both holder creation and binding. The ad arrives asynchronously through
 * AdLoadListener2, which writes adView and hasAd on this adapter. setItems reads hasAd to put the
 * ad back after every rebuild. Rows from position 7 onward slide in once as the list scrolls down.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

final class InboxListAdapter extends RecyclerView.Adapter {

    final static MuEnvironment mu = MuEnvironment.get("InboxListAdapter");

    InboxFragment owner;
    /**
     * Handed to every opened article as "firstReadTS".
     */
    long firstReadTs;

    /**
     * Always this same adapter; AdLoadListener2 reaches items and notifyDataSetChanged through it.
     */
    InboxListAdapter self;
    List items;

    private PlacementAdLoader adLoader;
    /**
     * Set when the first ad loads and never cleared in this class, so every later setItems keeps
     * an ad slot.
     */
    boolean hasAd;
    View adView;

    /**
     * The highest position animated so far, so rows scrolled back to do not animate again.
     */
    private int lastAnimatedPosition = -1;

    InboxListAdapter(InboxFragment owner, List news, List breakingNews, long firstReadTs,
                     BaseActivity activity) {

        items = new ArrayList();
        this.owner = owner;
        this.firstReadTs = firstReadTs;

        this.self = this;

        setItems(news, breakingNews, false);
        // The loader is created after the first setItems, so the initial list has no ad; loadAd
        // must be called to fetch one.
        adLoader = PlacementAdLoader.create(activity, "pl_inbox");
    }

    private void addItems(List news, List breakingNews) {

        // Breaking news comes first, marked pinned, then the regular news, each in its incoming
        // order.
        for (Object nObj : breakingNews) {
            Json item = (Json)nObj;
            items.add(new ArticleItem(this, item, true));
        }

        for (Object nObj : news) {
            Json item = (Json)nObj;
            items.add(new ArticleItem(this, item, false));
        }
    }

    /**
     * Rebuilds the whole list. The constructor passes false because the adapter is not attached to
     * a list yet.
     */
    void setItems(List news, List breakingNews, boolean notifyChange) {
        items.clear();
        addItems(news, breakingNews);

        // The ad takes the fourth position, or the end of a shorter list
        if (hasAd) {
            // For example, 10 articles put the ad at index 3, and 2 articles put it at index 2.
            if(self.items.size() < 4)
                self.items.add(self.items.size(), new AdItem(this));
            else
                self.items.add(3, new AdItem(this));
        }
        if (notifyChange) notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder = null;

        // Type 2 reuses the one loaded adView instead of inflating a layout. Any type other than 0
        // or 2 throws ResponseBugException.
        switch (viewType) {
            case 0:
                final View itemView = inflater.inflate(R.layout.row_item_news_theme, parent, false);
                holder = new ArticleViewHolder(this, itemView);
                break;
            case 2:
                holder = new AdViewHolder2(this, adView);
                break;
            default:
                throw new ResponseBugException("Invalid View type : " + viewType);
        }
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            // The cast holds because only ArticleItem entries report view type 0.
            ArticleItem item = (ArticleItem) items.get(position);
            articleHolder.bind(item.article, item.pinned);
            animateEntry(articleHolder.container, position);

        } else if (holder instanceof AdViewHolder2) {
            AdViewHolder2 adHolder = (AdViewHolder2) holder;
            adHolder.bind();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            articleHolder.container.clearAnimation();
        }

        super.onViewDetachedFromWindow(holder);
    }

    void destroyAd() {

        // After this the loader is null, so loadAd and both timer methods do nothing.
        if (adLoader != null) {
            adLoader.destroyAd();
            adLoader = null;
        }
    }

    void loadAd() {

        if (adLoader != null) {
            // Each call registers a new listener. Only the first ad to arrive is inserted, because
            // the listener checks hasAd.
            adLoader.loadNativeAdvanced(new AdLoadListener2(this));
        }
    }

    void startAdTimer() {

        if (adLoader != null) adLoader.startTimer();
    }

    void stopAdTimer() {

        if (adLoader != null) adLoader.stopTimer();
    }

    private void animateEntry(View view, int position) {

        // Positions 0 to 6 never animate. Binding position 7 first animates it and sets
        // lastAnimatedPosition to 7; binding 7 or any lower position afterwards does not animate.
        if (position <= 6 || position <= lastAnimatedPosition) return;
        final Animation animation = AnimationUtils.loadAnimation(owner.getActivity(),
                R.anim.load_from_bottom);
        view.startAnimation(animation);
        lastAnimatedPosition = position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((InboxItem) items.get(position)).viewType;
    }
}
