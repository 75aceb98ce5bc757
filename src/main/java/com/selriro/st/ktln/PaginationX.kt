/*
 * Holds a page number and a total, sent through a Parcel as two ints.
 */
package com.selriro.st.ktln

import android.os.Parcel
import android.os.Parcelable

data class PaginationX(
	val page: Int,
	val total: Int
) : Parcelable {
	/**
	 * Reads page and then total, matching the writeToParcel order; swapping either side would swap
	 * the values.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readInt(),
		parcel.readInt()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(page)
		parcel.writeInt(total)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<PaginationX> {
		override fun createFromParcel(parcel: Parcel): PaginationX {
			return PaginationX(parcel)
		}

		override fun newArray(size: Int): Array<PaginationX?> {
			return arrayOfNulls(size)
		}
	}

}
