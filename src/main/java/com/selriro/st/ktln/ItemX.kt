/*
 * Holds one item record as immutable strings, string lists and a boolean, and lets Android pass it
 * between components through a Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order, because Parcel data carries no field names.
 */
package com.selriro.st.ktln

import android.os.Parcel
import android.os.Parcelable

data class ItemX(
	val author: String,
	val description: String,
	val device: String,
	val download_urls: List<String>,
	val downloads: String,
	val favourites: String,
	val id: String,
	val infav: Boolean,
	val lang: String,
	val name: String,
	val tags: List<String>,
	val thumb_normal: String,
	val updated_at: String,
	val url: String,
	val views: String
) : Parcelable {
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Each !! can fail only on a
	 * Parcel not written by that method, since every field is non-null.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.createStringArrayList()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readInt() != 0,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.createStringArrayList()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(author)
		parcel.writeString(description)
		parcel.writeString(device)
		parcel.writeStringList(download_urls)
		parcel.writeString(downloads)
		parcel.writeString(favourites)
		parcel.writeString(id)
		parcel.writeInt(if (infav) 1 else 0)
		parcel.writeString(lang)
		parcel.writeString(name)
		parcel.writeStringList(tags)
		parcel.writeString(thumb_normal)
		parcel.writeString(updated_at)
		parcel.writeString(url)
		parcel.writeString(views)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ItemX> {
		override fun createFromParcel(parcel: Parcel): ItemX {
			return ItemX(parcel)
		}

		override fun newArray(size: Int): Array<ItemX?> {
			return arrayOfNulls(size)
		}
	}

}
