/*
 * Keeps a string-keyed map that crosses a Parcel as an int byte count followed by a nested parcel
 * of the map. When it is read from a parcel, only that many bytes are copied aside and the source
 * is moved past them, so the map is filled later by prepare(). Every accessor and writeToParcel
 * call prepare() first. setClassLoader therefore only affects unparcelling when it is called
 * before the first accessor.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

/**
 * Key/value data of a TransportDataItem. Read from a parcel it keeps the parcelled bytes until
 * prepare() unparcels them with the class loader set by the reader.
 */
public class DataBundle implements Parcelable {
    /**
     * Reading this field directly skips prepare(), so it can still be empty while parcelled bytes
     * are pending.
     */
    public final HashMap<String, Object> values = new HashMap<>();
    private Parcel parcelled;
    private ClassLoader classLoader = DataBundle.class.getClassLoader();

    public static final Creator<DataBundle> CREATOR = new Creator<DataBundle>() {
        @Override
        public DataBundle createFromParcel(Parcel in) {
            // The int is the byte count that writeToParcel puts ahead of the map.
            return new DataBundle(in, in.readInt());
        }

        @Override
        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };

    public DataBundle() {
    }

    public DataBundle(Parcel source, int length) {
        parcelled = Parcel.obtain();
        // Copies exactly length bytes from the current read position, so the copy holds the map
        // and nothing after it.
        parcelled.appendFrom(source, source.dataPosition(), length);
        parcelled.setDataPosition(0);
        // Skipping the copied bytes leaves the outer parcel positioned at whatever field follows
        // the bundle.
        source.setDataPosition(source.dataPosition() + length);
    }

    public void setClassLoader(ClassLoader loader) {
        classLoader = loader;
    }

    /**
     * Synchronized so two threads cannot both read and recycle the same parcel; once parcelled is
     * null, later calls return at once.
     */
    public synchronized void prepare() {
        if (parcelled == null) return;
        parcelled.readMap(values, classLoader);
        parcelled.recycle();
        parcelled = null;
    }

    public int size() {
        prepare();
        return values.size();
    }

    public Set<String> keySet() {
        prepare();
        return values.keySet();
    }

    public Object get(String key) {
        prepare();
        return values.get(key);
    }

    public String getString(String key) {
        // Any stored value is turned into text with toString(); a missing key gives null.
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public void putString(String key, String value) {
        prepare();
        values.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        prepare();
        values.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        prepare();
        Parcel data = Parcel.obtain();
        data.writeMap(values);
        // The length prefix matches the readInt in CREATOR, which copies exactly dataSize() bytes
        // back out.
        dest.writeInt(data.dataSize());
        dest.appendFrom(data, 0, data.dataSize());
        data.recycle();
    }
}
