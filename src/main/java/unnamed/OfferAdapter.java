/*
 * Adapts a list of offer Json objects for a RecyclerView. The constructor wraps every item as a
 * recharge offer or a general offer, depending on offerType. getItemViewType reads each wrapper's
 * viewType, onCreateViewHolder maps 0 and 1 to the two holder classes, and onBindViewHolder casts
 * the wrapper to match the holder it receives.
 */
package unnamed;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.ui.screen.offer.OfferActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for binding all offer collections to screen and handle events over it.
 */
public final class OfferAdapter extends RecyclerView.Adapter {

  /**
   * Holds wrappers of a single kind only, because the constructor picks one kind for the whole
   * list.
   */
  private List offers;
  static final MuEnvironment mu = MuEnvironment.get("OfferAdapter");

  OfferActivity activity;

  public OfferAdapter(OfferActivity activity, List offerItems, String offerType) {
    this.activity = activity;

    offers = new ArrayList();

    // The comparison ignores case, so "Recharge" also gives recharge items; any other value gives
    // general items.
    if (mu.string.equalsIgnoreCase(offerType, "recharge")) {
      for (Json offer : (List<Json>) offerItems) {
        offers.add(new RechargeOfferItem(this, offer));
      }
    } else {
      for (Json offer : (List<Json>) offerItems) {
        offers.add(new GeneralOfferItem(this, offer));
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // The view type comes from the item's viewType, so a value other than 0 or 1 throws
    // ResponseBugException.
    switch (viewType) {
      case 0: {
        OfferItemBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.off_item, parent, false);
        viewHolder = new GeneralOfferViewHolder(this, itemBinding);
        break;
      }
      case 1: {
        OffRechItemBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.off_rech_item, parent, false);
        viewHolder = new RechargeOfferViewHolder(this, itemBinding);
        break;
      }
      default:
        throw new ResponseBugException("Invalid View type : " + viewType);
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    if (holder instanceof GeneralOfferViewHolder) {
      GeneralOfferViewHolder currentHolder = (GeneralOfferViewHolder) holder;
      GeneralOfferItem offer = (GeneralOfferItem) offers.get(position);

      // Only the last row hides its separator: with 3 items, position 2 hides it and positions 0
      // and 1 show it.
      if (position == getItemCount() - 1)
        currentHolder.separator.setVisibility(View.GONE);

      else
        currentHolder.separator.setVisibility(View.VISIBLE);

      currentHolder.bindGeneralOffer(offer.offer);
    } else if (holder instanceof RechargeOfferViewHolder) {
      RechargeOfferViewHolder currentHolder = (RechargeOfferViewHolder) holder;
      RechargeOfferItem offer = (RechargeOfferItem) offers.get(position);

      if (position == getItemCount() - 1)
        currentHolder.separator.setVisibility(View.GONE);

      else
        currentHolder.separator.setVisibility(View.VISIBLE);

      currentHolder.bindRechargeOffer(offer.offer);
    }
  }

  @Override
  public int getItemCount() {
    return offers.size();
  }

  @Override
  public int getItemViewType(int position) {
    return ((OfferItem) offers.get(position)).viewType;
  }
}
