/*
 * Pairs a transport data item with an integer result code and carries both across Parcel
 * boundaries. The item constructor keeps only the item's URI and creation time, dropping its data
 * bundle. writeToParcel writes the item and then the code, and the Parcel constructor reads them
 * back in that same order.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

public class DataTransportResult implements Parcelable
{
    /**
     * Code 0 means success, and codes 1 to 4 each name a failure cause.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_FAILED_CHANNEL_UNAVAILABLE = 1;
    public static final int RESULT_FAILED_LINK_DISCONNECTED = 2;
    public static final int RESULT_FAILED_IWDS_CRASH = 3;
    public static final int RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED = 4;

    public static final Creator<DataTransportResult> CREATOR = new Creator<DataTransportResult>()
    {
        @Override
        public DataTransportResult createFromParcel(Parcel in) {
            return new DataTransportResult(in);
        }

        @Override
        public DataTransportResult[] newArray(int size) {
            return new DataTransportResult[size];
        }
    };

    private int resultCode;
    private TransportDataItem dataItem;

    public DataTransportResult(Parcel in){
        // The read order must match writeToParcel, item first and then code; swapping either side
        // corrupts both fields.
        dataItem = in.readParcelable(TransportDataItem.class.getClassLoader());
        resultCode = in.readInt();
    }

    public DataTransportResult(TransportDataItem dataItem, int resultCode) {
        // Rebuilds the item with a new empty DataBundle, so the result holds no payload; a null
        // dataItem throws NullPointerException here.
        this.dataItem = new TransportDataItem(dataItem.getUri(), dataItem.getCreateTime());
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TransportDataItem getDataItem() {
        return dataItem;
    }

    public int getResultCode(){
        return resultCode;
    }

    @Override
    public String toString() {
        // Codes outside 0 to 4 print as NONE; for example, code 7 gives "item, NONE".
        String code = "NONE";
        switch(resultCode){
            case RESULT_OK:
                code = "OK";
                break;
            case RESULT_FAILED_CHANNEL_UNAVAILABLE:
                code = "FAILED_CHANNEL_UNAVAILABLE";
                break;
            case RESULT_FAILED_LINK_DISCONNECTED:
                code = "FAILED_LINK_DISCONNECTED";
                break;
            case RESULT_FAILED_IWDS_CRASH:
                code = "FAILED_IWDS_CRASH";
                break;
            case RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED:
                code = "FAILED_TRANSPORT_SERVICE_UNCONNECTED";
                break;
        }
        return dataItem+", " + code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dataItem, 0);
        dest.writeInt(resultCode);
    }
}
