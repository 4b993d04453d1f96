/*
 * Puts an optional Parcelable into a Parcel and takes it back out. A read must happen at the same
 * position as the write and use the creator of the written type, or every later read in that
 * parcel goes out of step.
 */
package app.billing.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A typed object in a Parcel: an int flag (0 for null, 1 otherwise), then the object itself.
 */
public final class BundleParcels {
    public static <T extends Parcelable> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        // The creator reads only when the flag is nonzero, matching the layout that
        // writeTypedObject writes.
        return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
    }

    public static void writeTypedObject(Parcel parcel, Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Flags 0: the object is written as a plain value, not as a return value.
            parcelable.writeToParcel(parcel, 0);
        }
    }
}
