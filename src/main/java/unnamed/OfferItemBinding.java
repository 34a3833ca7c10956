/*
 * Binding for the off_item layout: it shows one Offer in five text views. executeBindings reads
 * price, MRP, discount, product name and app name from the offer and formats the numbers with
 * OfferFragment helpers. The product image and separator are only looked up by id and are never
 * changed here. Changes follow the same dirty-flag cycle: setOffer or invalidateAll set bits,
 * request a rebind, and executeBindings takes and clears them under the object lock.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import in.zalridor.bi.ui.reusable.customview.MuTextView;

public final class OfferItemBinding extends ViewDataBinding  {

    /**
     * Null, so mapBindings is given no included-layout data.
     */
    private static final IncludedLayouts bindingComponent = null;

    /**
     * All bits set until the first bind, so hasPendingBindings reports true. Guarded by
     * synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public final MuTextView offItemAppName;

    public final MuTextView offItemMrp;

    public final MuTextView offItemName;

    public final MuTextView offItemPerDisc;

    public final MuTextView offItemPrice;

    public final ImageView offItemProdImg;

    public final RelativeLayout offItemRoot;

    public final View offItemSep;

    private Offer offer;


    /**
     * Image and separator are found by id into slots 6 and 7; slots 0 to 5 come from binding tags.
     */
    private static final SparseIntArray viewIdMap =
            new SparseIntArray();

    static {
        viewIdMap.put(R.id.offItemProdImg, 6);
        viewIdMap.put(R.id.offItemSep, 7);
    }

    public OfferItemBinding(DataBindingComponent scope, View root) {
        super(scope, root, 0);

        final Object[] bindings =
                mapBindings(scope, root, 8, bindingComponent, viewIdMap);
        this.offItemAppName = (MuTextView)bindings[5];
        this.offItemAppName.setTag(null);
        this.offItemMrp = (MuTextView)bindings[4];
        this.offItemMrp.setTag(null);
        this.offItemName = (MuTextView)bindings[2];
        this.offItemName.setTag(null);
        this.offItemPerDisc = (MuTextView)bindings[1];
        this.offItemPerDisc.setTag(null);
        this.offItemPrice = (MuTextView)bindings[3];
        this.offItemPrice.setTag(null);
        // Id-mapped, so unlike the tagged views its tag is not cleared.
        this.offItemProdImg = (ImageView)bindings[6];
        this.offItemRoot = (RelativeLayout)bindings[0];
        this.offItemRoot.setTag(null);
        this.offItemSep = (View)bindings[7];
        setRootTag(root);


        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 requests a full rebind and replaces any pending bits; executeBindings treats it
            // the same as an offer change.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {

        boolean variableSet = true;
        // Variable id 2 is offer. Any other id returns false and leaves the binding unchanged.
        if (2 == variableId) {
            setOffer((Offer) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;

        synchronized (this) {
            // 0x1 marks offer changed. The text views update on the next executeBindings, not
            // here.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);

        super.requestRebind();
    }

    public Offer getOffer() {
        return offer;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Take and clear the flags under the lock, so a setOffer during binding is seen on a
            // later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        Offer offer = this.offer;
        // Defaults for a null offer: the two names stay null, the discount stays 0.0, and price
        // and MRP stay 0.
        double offerPerDrop = 0.0;
        String offerAppName = null;
        String offerProdName = null;
        String priceStr = null;
        String perDropStr = null;
        String mrpStr = null;

        // Values are computed only when the offer changed (0x1) or everything was invalidated
        // (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
            int offerPrice = 0;
            int offerMrp = 0;

            if (offer != null) {
                // read offer.price
                offerPrice = offer.getPrice();
                // read offer.perDrop
                offerPerDrop = offer.getPerDrop();
                // read offer.prodName
                offerProdName = offer.getProdName();
                // read offer.appName
                offerAppName = offer.getAppName();
                // read offer.mrp
                offerMrp = offer.getMrp();
            }

            // Price and MRP go through the same formatter. A null offer still yields formatted
            // strings for 0.
            priceStr = OfferFragment.getPriceStr(offerPrice);
            perDropStr = OfferFragment.getPerDropStr(offerPerDrop);
            mrpStr = OfferFragment.getPriceStr(offerMrp);
        }
        // Same condition as above, so the views are written only after every value has been
        // computed.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.offItemAppName, offerAppName);
            TextViewBindingAdapter.setText(this.offItemMrp, mrpStr);
            TextViewBindingAdapter.setText(this.offItemName, offerProdName);
            TextViewBindingAdapter.setText(this.offItemPerDisc, perDropStr);
            TextViewBindingAdapter.setText(this.offItemPrice, priceStr);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public static OfferItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static OfferItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent scope) {
        // DataBindingUtil builds the binding for R.layout.off_item; the cast relies on that layout
        // mapping to this class.
        return (OfferItemBinding)DataBindingUtil.inflate(inflater, R.layout.off_item, root, attachToRoot, scope);
    }
    public static OfferItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static OfferItemBinding inflate(LayoutInflater inflater, DataBindingComponent scope) {
        // Inflated without a parent, then passed through bind, so the tag check still runs.
        return bind(inflater.inflate(R.layout.off_item, null, false), scope);
    }

    public static OfferItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static OfferItemBinding bind(View view, DataBindingComponent scope) {
        // Only a root carrying the "layout/off_item_0" tag is accepted; any other view throws.
        if (!"layout/off_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OfferItemBinding(scope, view);
    }
}
