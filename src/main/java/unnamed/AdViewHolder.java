/*
 * Holder for the type-1 row; it wraps the adapter's one loaded ad view as given, and bind()
 * changes nothing.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class AdViewHolder extends RecyclerView.ViewHolder {

    private final AppDataAdapter adapter;

    AdViewHolder(AppDataAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }

    void bind() {

    }
}
