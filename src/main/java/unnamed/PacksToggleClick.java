/*
 * Toggles a group of pack cards inside a container, using the label's tag as the shown or hidden
 * state and switching its text to match.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.mu.ds.Json;

import java.util.Iterator;
import java.util.List;

final class PacksToggleClick extends MuClickListener {
    final SimDetailFragment owner;
    final TextView label;
    final List packs;
    final ViewGroup container;

    PacksToggleClick(SimDetailFragment fragment, TextView textView, List list, ViewGroup group) {
        owner = fragment;
        label = textView;
        packs = list;
        container = group;
    }

    @Override
    public void onMuClick(View view) {
        // Tag 1 means hidden: a tap sets tag 0, shows the hide text and adds one account card per
        // Json in packs. Tag 0 reverses this and removes the cards. The label needs an Integer tag
        // before the first tap, since a missing tag fails the unboxing.
        if ((Integer) label.getTag() == 1) {
            owner.logAction("show_packs");
            label.setTag(Integer.valueOf(0));
            label.setText(R.string.hide_packs);
            Iterator iterator = packs.iterator();
            while (iterator.hasNext()) {
                owner.addAccountCard(container, (Json) iterator.next());
            }
        } else {
            owner.logAction("hide_packs");
            label.setTag(Integer.valueOf(1));
            label.setText(R.string.show_packs);
            owner.removeAccountCards(container);
        }
    }
}
