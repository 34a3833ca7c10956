/*
 * Binds a RechargeOfferData to the off_rech_item layout: the title text, the coupon code text and
 * whether the terms view is shown. Setting the offer or invalidating marks dirty bits and requests
 * a rebind. executeBindings then reads those bits, derives the view values from the offer and
 * writes them to the views. The static inflate and bind methods create the binding from a layout
 * inflater or from an already inflated view.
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

public final class OffRechItemBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;

    /**
     * Views that have ids but no bound expressions (the product image and the separator) get their
     * fixed slots, 4 and 5, in the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.off_rech_item_prod_img, 4);
        sViewsWithIds.put(R.id.off_rech_item_sep, 5);
    }

    // views
    public final MuTextView offRechItemCode;
    public final ImageView offRechItemProdImg;
    public final RelativeLayout offRechItemRoot;
    public final android.view.View offRechItemSep;
    public final MuTextView offRechItemTitle;
    public final MuTextView offRechItemTnc;
    // variables
    private RechargeOfferData mRechOffer;

    public OffRechItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Collects the six views into slots 0 to 5; the casts below depend on that order.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.offRechItemCode = (MuTextView) bindings[2];
        // Clears the tag the layout put on each bound view to locate it.
        this.offRechItemCode.setTag(null);
        this.offRechItemProdImg = (ImageView) bindings[4];
        this.offRechItemRoot = (RelativeLayout) bindings[0];
        this.offRechItemRoot.setTag(null);
        this.offRechItemSep = (android.view.View) bindings[5];
        this.offRechItemTitle = (MuTextView) bindings[1];
        this.offRechItemTitle.setTag(null);
        this.offRechItemTnc = (MuTextView) bindings[3];
        this.offRechItemTnc.setTag(null);
        setRootTag(root);
        // The dirty-flag field initializer has set every bit by now; invalidateAll replaces that
        // with just the invalidate bit 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigns instead of OR-ing, so any pending 0x1 is dropped; executeBindings
                // handles 0x1 and 0x2 alike through the 0x3 mask.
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
            // Id 3 is the same id setRechOffer passes to notifyPropertyChanged; any other id is
            // reported as not handled by returning false.
            if (3 == variableId) {
                setRechOffer((RechargeOfferData) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    public void setRechOffer(RechargeOfferData RechOffer) {
        this.mRechOffer = RechOffer;
        synchronized (this) {
            // Bit 0x1 marks the offer as changed; it is cleared the next time executeBindings
            // runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public RechargeOfferData getRechOffer() {
        return mRechOffer;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, because the super call passed 0 as their count, so
        // no field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change made during binding sets
            // fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String rechOfferTitle = null;
        java.lang.String rechOfferCouponCode = null;
        java.lang.String rechOfferCodeStr = null;
        java.lang.String rechOfferTncUrl = null;
        java.lang.String rechOfferCodeText = null;
        int rechOfferTncVisibility = 0;
        boolean rechOfferTncUrlNotNull = false;
        boolean rechOfferCouponCodeEmptyString = false;
        RechargeOfferData rechOffer = mRechOffer;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null offer leaves title, terms URL and coupon code null, which hides the terms
                // view and shows the no_code string.
                if (rechOffer != null) {
                    // read rechOffer.title
                    rechOfferTitle = rechOffer.getTitle();
                    // read rechOffer.tncUrl
                    rechOfferTncUrl = rechOffer.getTncUrl();
                    // read rechOffer.couponCode
                    rechOfferCouponCode = rechOffer.getCouponCode();
                }


                // read rechOffer.tncUrl != null
                rechOfferTncUrlNotNull = rechOfferTncUrl != null;
                // read rechOffer.couponCode == null
                rechOfferCouponCodeEmptyString = rechOfferCouponCode == null;
            // The bits 0x10 to 0x20 and 0x4 to 0x8 are only local markers for the branch taken;
            // they are never stored back into mDirtyFlags.
            if((dirtyFlags & 0x3L) != 0) {
                if(rechOfferTncUrlNotNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(rechOfferCouponCodeEmptyString) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // the terms link is hidden when there is no tncUrl
                rechOfferTncVisibility = rechOfferTncUrlNotNull ? View.VISIBLE : View.GONE;
        }

        // Bit 0x4 is set only for a non-null coupon code, so getCodeStr is never called with null.
        // Example: code "ABC" with a null terms URL gives getCodeStr("ABC") as the code text and a
        // hidden terms view.
        if ((dirtyFlags & 0x4L) != 0) {

            rechOfferCodeStr = OfferFragment.getCodeStr(rechOfferCouponCode);
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // read rechOffer.couponCode == null ? @string/no_code : OfferFragment.getCodeStr(rechOffer.couponCode)
                rechOfferCodeText = rechOfferCouponCodeEmptyString ? offRechItemCode.getResources().getString(R.string.no_code) : rechOfferCodeStr;
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Views are written only when the offer changed or everything was invalidated.
            TextViewBindingAdapter.setText(this.offRechItemCode, rechOfferCodeText);
            TextViewBindingAdapter.setText(this.offRechItemTitle, rechOfferTitle);
            this.offRechItemTnc.setVisibility(rechOfferTncVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The method that takes a parent passes it to DataBindingUtil, which also attaches the view
     * when attachToRoot is true.
     */
    public static OffRechItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static OffRechItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (OffRechItemBinding)DataBindingUtil.inflate(inflater, R.layout.off_rech_item, root, attachToRoot, bindingComponent);
    }
    public static OffRechItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates without a parent and then checks the root tag through bind.
     */
    public static OffRechItemBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.off_rech_item, null, false), bindingComponent);
    }
    public static OffRechItemBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static OffRechItemBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The layout tags its root with this string, so a view from another layout fails here with
        // a RuntimeException.
        if (!"layout/off_rech_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OffRechItemBinding(bindingComponent, view);
    }
}
