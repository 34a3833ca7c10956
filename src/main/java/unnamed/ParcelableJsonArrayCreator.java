/*
 * Implements Parcelable.Creator for ParcelableJsonArray. createFromParcel rebuilds one instance
 * through its Parcel constructor, and newArray allocates an array of nulls of the given size; each
 * delegates to a public helper.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import in.zalridor.bi.base.ParcelableJsonArray;

public final class ParcelableJsonArrayCreator implements Parcelable.Creator<ParcelableJsonArray> {

    @Override
    public ParcelableJsonArray createFromParcel(final Parcel parcel) {
        return createJsonArray(parcel);
    }

    @Override
    public ParcelableJsonArray[] newArray(final int size) {
        return createArray(size);
    }

    public ParcelableJsonArray createJsonArray(final Parcel parcel) {
        return new ParcelableJsonArray(parcel);
    }

    public ParcelableJsonArray[] createArray(final int size) {
        return new ParcelableJsonArray[size];
    }
}
