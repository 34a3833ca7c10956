/*
 * Parcelable.Creator for ParcelableJson. It rebuilds an instance from a Parcel through its Parcel
 * constructor and allocates arrays of nulls, delegating to public helpers that callers may also
 * use directly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import in.zalridor.bi.base.ParcelableJson;

public final class ParcelableJsonCreator implements Parcelable.Creator<ParcelableJson> {

    @Override
    public ParcelableJson createFromParcel(Parcel source) {
        return createJson(source);
    }

    @Override
    public ParcelableJson[] newArray(int size) {
        return createArray(size);
    }

    public ParcelableJson createJson(final Parcel parcel) {
        return new ParcelableJson(parcel);
    }

    public ParcelableJson[] createArray(final int size) {
        return new ParcelableJson[size];
    }
}
