/*
 * Carries an API error reply that Gson fills from the description, error_code and ok keys, and
 * implements Parcelable so it can be passed in an Intent or Bundle.
 */
package com.selriro.st.obj

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as b

data class MsgApiError(@b("description")
                       val description: String,
                       @b("error_code")
                       val errorCode: Int,
                       @b("ok")
                       val ok: Boolean):Parcelable {
    /**
     * The no-argument form yields an empty description, code 0 and ok false.
     */
    constructor() : this("", 0, false)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(errorCode)
        // The flag is stored as an int: 1 for true, 0 for false.
        parcel.writeInt(if (ok) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MsgApiError> {
        override fun createFromParcel(parcel: Parcel): MsgApiError {
            // Reads must match the write order of string, int, int; a nonzero int becomes true,
            // and a null string fails the non-null assertion.
            return MsgApiError(parcel.readString()!!, parcel.readInt(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<MsgApiError?> {
            return arrayOfNulls(size)
        }
    }

}
