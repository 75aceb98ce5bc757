package com.normezo.watch.transport;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class TransportDataItem implements Parcelable {

    private Uri uri;

    private long createTime;

    private DataBundle data;


    public static final Parcelable.Creator<TransportDataItem> CREATOR = new Parcelable.Creator<TransportDataItem>() {
        @Override
        public TransportDataItem createFromParcel(Parcel source) {
            return new TransportDataItem(source);
        }

        @Override
        public TransportDataItem[] newArray(int size) {
            return new TransportDataItem[size];
        }
    };

    public TransportDataItem(Parcel source) {
        // Fields are read in the order writeToParcel writes them: the uri string, the create time,
        // then the bundle.
        uri = Uri.parse(source.readString());
        createTime = source.readLong();
        // The int is read before the DataBundle constructor runs, since Java evaluates the
        // arguments first.
        data = new DataBundle(source, source.readInt());
        data.setClassLoader(getClass().getClassLoader());
    }

    /**
     * Leaves uri and data null, and writeToParcel needs both set.
     */
    public TransportDataItem(){

    }

    public TransportDataItem(Uri uri, long createTime){
        this.uri = uri;
        this.createTime = createTime;
        data = new DataBundle();
    }

    public TransportDataItem(String moduleName){
        Uri.Builder tempUri = new Uri.Builder();
        tempUri.scheme("Transport");
        tempUri.authority((moduleName.trim()));
        uri = tempUri.build();
        createTime = System.currentTimeMillis();
        data = new DataBundle();
    }

    /**
     *
     * @param action，Uri中添加的一个段，以"/"进行区分
     */
    public void addAction(String action){
        Uri.Builder newUri = this.uri.buildUpon();
        // The action is appended without encoding, so "a/b" adds two segments and getAction then
        // returns only "b".
        newUri.appendEncodedPath(action);
        uri = newUri.build();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(android.os.Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setData(DataBundle data){
        this.data = data;
    }

    public String getAction(){
        // Null when no action has been added.
        String action = uri.getLastPathSegment();
        return action;
    }

    public long getCreateTime(){
        return createTime;
    }

    public DataBundle getData(){
        return data;
    }

    public String getModuleName(){
        return uri.getAuthority();
    }

    public Uri getUri(){
        return uri;
    }

    @Override
    public String toString() {
        return "[" + uri + ", Time=" + createTime + ", Data=" + (data!=null?data.size() : "null") + "]";
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri.toString());
        dest.writeLong(createTime);
        data.writeToParcel(dest, 0);
    }
}
