/*
 * Abstract reader and writer of typed values grouped into numbered fields; subclasses decide the
 * encoding. Every writeX has a readX of the same type, and a record is read back with the matching
 * reads. The three maps hold Method and Class lookups by name for the subclasses.
 */
package app.parcel;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * A reader/writer of field records. The caches are shared with every nested reader created from
 * it.
 */
public abstract class ParcelBase {
	public final ArrayMap<String, Method> readCache;
	public final ArrayMap<String, Method> writeCache;
	public final ArrayMap<String, Class> classCache;

	/**
	 * Stores the given maps as they are, without copies, so an entry added through one holder is
	 * seen by every holder of the same map.
	 */
	public ParcelBase(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> classCache) {
		this.readCache = readCache;
		this.writeCache = writeCache;
		this.classCache = classCache;
	}

	public abstract void closeField();

	public abstract ParcelBase createNested();

	public abstract boolean readBoolean();

	public abstract byte[] readByteArray();

	public abstract CharSequence readCharSequence();

	public abstract boolean skipToField(int fieldId);

	public abstract int readInt();

	public abstract <T extends Parcelable> T readParcelable();

	public abstract String readString();

	public abstract void startField(int fieldId);

	public abstract void writeBoolean(boolean val);

	public abstract void writeByteArray(byte[] a);

	public abstract void writeCharSequence(CharSequence val);

	public abstract void writeInt(int val);

	public abstract void writeParcelable(Parcelable p);

	public abstract void writeString(String val);
}
