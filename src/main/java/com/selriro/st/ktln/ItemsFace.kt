/*
 * Wraps a list of ItemX and optional paging data for Parcel transport. It writes a count before
 * the items and a 0/1 flag before the pagination.
 */
package com.selriro.st.ktln

import android.os.Parcel
import android.os.Parcelable

data class ItemsFace(
	val items: List<ItemX>,
	val pagination: PaginationX?
) : Parcelable {
	constructor(parcel: Parcel) : this(
		mutableListOf<ItemX>().apply {
			// For example, two items with a page are written as int 2, item, item, int 1, page,
			// total. The count tells how many ItemX reads follow.
			val size = parcel.readInt()
			for (i in 0 until size) {
				add(ItemX.createFromParcel(parcel))
			}
		},
		if (parcel.readInt() == 0) null
		else PaginationX.createFromParcel(parcel)
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(items.size)
		for (item in items) {
			item.writeToParcel(parcel, flags)
		}
		if (pagination == null) parcel.writeInt(0)
		else {
			parcel.writeInt(1)
			pagination.writeToParcel(parcel, flags)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ItemsFace> {
		override fun createFromParcel(parcel: Parcel): ItemsFace {
			return ItemsFace(parcel)
		}

		override fun newArray(size: Int): Array<ItemsFace?> {
			return arrayOfNulls(size)
		}
	}

}
