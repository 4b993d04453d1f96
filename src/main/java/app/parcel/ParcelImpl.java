/*
 * Reads and writes values in an Android Parcel as a run of fields, each framed by a length int and
 * an id int. Writers call startField before a field's values. The next startField, or closeField,
 * seeks back and patches that field's length slot. Readers use skipToField to walk frames from
 * nextFieldPos, hopping by each stored length. createNested builds a reader or writer over the
 * same parcel that shares the method and class caches.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

public class ParcelImpl extends ParcelBase {
	/**
	 * Maps each field id to the parcel position of its length slot, used for back-patching in
	 * closeField.
	 */
	public final SparseIntArray offsets = new SparseIntArray();
	public int currentFieldKey = -1;
	public int nextFieldPos = 0;
	public int currentFieldId = -1;
	public final Parcel parcel;
	public final int parcelStart, parcelEnd;
	public final String prefix;

	public ParcelImpl(Parcel parcel) {
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
				new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
	}

	public ParcelImpl(Parcel parcel, int parcelStart, int parcelEnd, String prefix,
			ArrayMap<String,Method> readCache, ArrayMap<String,Method> writeCache, ArrayMap<String,Class> classCache) {
		super(readCache, writeCache, classCache);
		this.parcel = parcel;
		this.parcelStart = parcelStart;
		this.parcelEnd = parcelEnd;
		this.nextFieldPos = parcelStart;
		this.prefix = prefix;
	}

	@Override
	public void closeField() {
		// No field has been started, so there is no length slot to patch.
		if (currentFieldKey < 0) return;
		final int fieldPos = offsets.get(currentFieldKey);
		final int fieldEnd = parcel.dataPosition();
		parcel.setDataPosition(fieldPos);
		// The length counts from the length slot itself, so it includes both header ints; a field
		// holding one int spans 12 bytes.
		parcel.writeInt(fieldEnd - fieldPos);
		// Returns to the field's end so writing continues after it.
		parcel.setDataPosition(fieldEnd);
	}

	@Override
	public ParcelBase createNested() {
		// The nested bound is the end of the current field when a header has been read, or the
		// parent's end when none has.
		return new ParcelImpl(parcel, parcel.dataPosition(),
				(nextFieldPos == parcelStart ? parcelEnd : nextFieldPos),
				prefix + "  ", readCache, writeCache, classCache);
	}

	@Override
	public boolean readBoolean() {
		// Booleans travel as ints, and any nonzero value reads as true.
		return parcel.readInt() != 0;
	}

	@Override
	public byte[] readByteArray() {
		int size = parcel.readInt();
		// A negative size is the null marker written by writeByteArray.
		if (size < 0) return null;
		byte[] a = new byte[size];
		parcel.readByteArray(a);
		return a;
	}

	@Override
	public CharSequence readCharSequence() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
	}

	@Override
	public boolean skipToField(int fieldId) {
		// Fields are stored ordered by the string form of their id.
		while (nextFieldPos < parcelEnd) {
			// The current id is checked before reading the next header, so repeated calls for the
			// same id do not advance.
			if (currentFieldId == fieldId) return true;
			// Ids are compared as strings, so the order is lexicographic; 10 sorts before 9. A
			// stored id beyond the requested one ends the search.
			if (String.valueOf(currentFieldId).compareTo(String.valueOf(fieldId)) > 0) return false;

			parcel.setDataPosition(nextFieldPos);
			final int pos = parcel.readInt();
			currentFieldId = parcel.readInt();
			// The stored length moves nextFieldPos to the next header. The read position is left
			// just after this header, at the field's first value.
			nextFieldPos += pos;
		}
		// Reached after the last frame; the result is true only if the final header read matches.
		return (currentFieldId == fieldId);
	}

	@Override
	public int readInt() {
		return parcel.readInt();
	}

	@Override
	public <T extends Parcelable> T readParcelable() {
		// Parcelables are instantiated with this class's class loader.
		return parcel.<T>readParcelable(ParcelImpl.class.getClassLoader());
	}

	@Override
	public String readString() {
		return parcel.readString();
	}

	@Override
	public void startField(int fieldId) {
		closeField();
		currentFieldKey = fieldId;
		offsets.put(fieldId, parcel.dataPosition());
		// A placeholder length, overwritten in closeField once the field's end is known.
		parcel.writeInt(0);
		parcel.writeInt(fieldId);
	}

	@Override
	public void writeBoolean(boolean val) {
		parcel.writeInt(val ? 1 : 0);
	}

	@Override
	public void writeByteArray(byte[] a) {
		if (a != null) {
			parcel.writeInt(a.length);
			parcel.writeByteArray(a);
		} else {
			// −1 marks null, distinct from an empty array written with length 0.
			parcel.writeInt(-1);
		}
	}

	@Override
	public void writeCharSequence(CharSequence val) {
		TextUtils.writeToParcel(val, parcel, 0);
	}

	@Override
	public void writeInt(int val) {
		parcel.writeInt(val);
	}

	@Override
	public void writeParcelable(Parcelable p) {
		parcel.writeParcelable(p, 0);
	}

	@Override
	public void writeString(String val) {
		parcel.writeString(val);
	}
}
