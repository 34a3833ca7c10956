/*
 * Binding for the off_cat_item layout: the constructor maps the view tree once into final fields,
 * and a single String variable, heading, is shown in headingText. Setters and invalidateAll set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and
 * pushes the heading text. bind checks the root tag before it builds an instance.
 */
package unnamed;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import in.zalridor.bi.ui.reusable.customview.MuTextView;

public final class OffCatItemBinding extends ViewDataBinding  {

    /**
     * Null, so mapBindings is given no included-layout data.
     */
    private static final IncludedLayouts bindingComponent = null;

    /**
     * Starts with every bit set, so the binding counts as pending until the first executeBindings.
     * Always read and written under synchronized(this).
     */
    private long mDirtyFlags = -1L;
    public final CardView cardView;

    public final MuTextView headingText;

    public final View offCatBotSep;

    public final LinearLayout offCatItemCont;

    public final RelativeLayout offCatMoreCont;

    private String heading;


    /**
     * Views found by id and not by binding tag; the values are their slots in the bindings array.
     * Slots 0 and 1 come from tags.
     */
    private static final SparseIntArray viewIdMap =
            new SparseIntArray();

    static {
        viewIdMap.put(R.id.offCatItemCont, 2);
        viewIdMap.put(R.id.offCatBotSep, 3);
        viewIdMap.put(R.id.offCatMoreCont, 4);
    }

    public OffCatItemBinding(DataBindingComponent scope, View root) {
        super(scope, root, 0);

        final Object[] bindings =
                mapBindings(scope, root, 5, bindingComponent, viewIdMap);
        this.cardView = (android.support.v7.widget.CardView)bindings[0];
        // Tagged views have their binding tag cleared after mapping; the id-mapped views below
        // keep theirs.
        this.cardView.setTag(null);
        this.headingText = (MuTextView)bindings[1];
        this.headingText.setTag(null);
        this.offCatBotSep = (View)bindings[3];
        this.offCatItemCont = (LinearLayout)bindings[2];
        this.offCatMoreCont = (RelativeLayout)bindings[4];
        setRootTag(root);


        // Marks everything dirty and schedules the first bind, so the heading is set even if
        // setHeading is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the "bind all" bit. It is assigned, not OR'd, and executeBindings acts on
            // either bit.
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
        // Variable id 1 is heading. Other ids return false, so the caller knows this layout lacks
        // that variable.
        if (1 == variableId) {
            setHeading((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHeading(String heading) {
        this.heading = heading;

        synchronized (this) {
            // 0x1 marks heading changed. The new text reaches the view only at the next
            // executeBindings, not in this call.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);

        super.requestRebind();
    }

    public String getHeading() {
        return heading;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock. A setHeading that runs during binding sets a
            // fresh bit and so causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        String heading = this.heading;


        // 0x3 covers both a heading change (0x1) and a full invalidation (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.headingText, heading);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change ever triggers a rebind.
        return false;
    }

    public static OffCatItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static OffCatItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent scope) {
        return (OffCatItemBinding)DataBindingUtil.inflate(inflater, R.layout.off_cat_item, root, attachToRoot, scope);
    }
    public static OffCatItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static OffCatItemBinding inflate(LayoutInflater inflater, DataBindingComponent scope) {
        // Inflates without a parent, then goes through bind, so the tag check still applies.
        return bind(inflater.inflate(R.layout.off_cat_item, null, false), scope);
    }

    public static OffCatItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static OffCatItemBinding bind(View view, DataBindingComponent scope) {
        // Only a root carrying the "layout/off_cat_item_0" tag is accepted; any other view throws.
        if (!"layout/off_cat_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OffCatItemBinding(scope, view);
    }
}
