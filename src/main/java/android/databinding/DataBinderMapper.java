package android.databinding;

import android.view.View;

import unnamed.OffCatItemBinding;
import unnamed.OffRechItemBinding;
import unnamed.OfferItemBinding;
import unnamed.R;

/**
 * The layout-to-binding map that the data-binding compiler generates for an app, and that
 * DataBindingUtil reads: it makes the binding class of each data-bound layout.
 */
class DataBinderMapper {

    /** The app's minimum SDK (the manifest's), which ViewDataBinding reads. */
    static final int TARGET_MIN_SDK = 16;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.off_item) return OfferItemBinding.bind(view, bindingComponent);
        // offer_item is bound with OfferItemBinding as well (OfferCategoryHolder); bind() checks
        // for off_item's tag, so the binding is made directly.
        if (layoutId == R.layout.offer_item) return new OfferItemBinding(bindingComponent, view);
        if (layoutId == R.layout.off_cat_item) return OffCatItemBinding.bind(view, bindingComponent);
        if (layoutId == R.layout.off_rech_item) return OffRechItemBinding.bind(view, bindingComponent);
        // recharge_offer_item is bound with OffRechItemBinding as well (OfferCategoryHolder).
        if (layoutId == R.layout.recharge_offer_item) return new OffRechItemBinding(bindingComponent, view);
        return null;
    }

    /** No layout here has a merge root, so none binds several views. */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /** The layout id for a root tag such as "layout/off_item_0", or 0. */
    int getLayoutId(String tag) {
        if (tag == null) return 0;
        switch (tag) {
            case "layout/off_item_0":
                return R.layout.off_item;
            case "layout/offer_item_0":
                return R.layout.offer_item;
            case "layout/off_cat_item_0":
                return R.layout.off_cat_item;
            case "layout/off_rech_item_0":
                return R.layout.off_rech_item;
            case "layout/recharge_offer_item_0":
                return R.layout.recharge_offer_item;
        }
        return 0;
    }

    /** The names of the binding variable ids the binding classes use. */
    String convertBrIdToString(int id) {
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "heading";
            case 2:
                return "offer";
            case 3:
                return "rechOffer";
        }
        return null;
    }
}
