package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Key/value payload of a TransportDataItem. On a parcel it is the entry count followed by each
 * key and value; TransportDataItem reads the count first and hands it to DataBundle(Parcel, int).
 */
public class DataBundle implements Parcelable {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private ClassLoader classLoader = DataBundle.class.getClassLoader();

    public static final Creator<DataBundle> CREATOR = new Creator<DataBundle>() {
        @Override
        public DataBundle createFromParcel(Parcel in) {
            return new DataBundle(in, in.readInt());
        }

        @Override
        public DataBundle[] newArray(int size) {
            return new DataBundle[size];
        }
    };

    public DataBundle() {
    }

    public DataBundle(Parcel in, int size) {
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readValue(classLoader));
        }
    }

    public void setClassLoader(ClassLoader loader) {
        classLoader = loader;
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public int size() {
        return map.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(map.size());
        for (Map.Entry<String, Object> e : map.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeValue(e.getValue());
        }
    }
}
