/*
 * Holds one catalog entry, parsed by Gson from the JSON keys named in each annotation, and lets it
 * pass between Android components as a Parcelable. writeToParcel flattens the fields in a fixed
 * sequence. CREATOR.createFromParcel rebuilds an Item by reading them back in that same sequence,
 * so the two must always change together. Only infav is mutable, and only deviceBrand and
 * deviceName are nullable types.
 */
package com.selriro.st.utilities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as b

data class Item(
    @b("author")
    val author: String,

    @b("compatible")
    val compatible: String,

    @b("date")
    val date: String,

    @b("description")
    val description: String,

    @b("device")
    val device: String,

    @b("device_brand")
    val deviceBrand: String?,

    @b("device_name")
    val deviceName: String?,

    @b("donate_url")
    val donateUrl: String,

    @b("download_urls")
    val downloadUrls: List<String>,

    @b("downloads")
    val downloads: String,

    @b("favourites")
    val favourites: String,

    @b("id")
    val id: String,

    @b("infav")
    var infav: Boolean,

    @b("langs")
    val lang: List<String>,

    @b("name")
    val name: String,

    @b("tags")
    val tags: List<String>,

    @b("thumb_normal")
    val thumbNormal: String,

    @b("updated_at")
    val updatedAt: String,

    @b("url")
    val url: String,

    @b("verified")
    val verified: String,

    @b("views")
    val views: String,

    @b("author_id")
    val author_id:String,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                return parcel.run {
                    // Arguments are positional and follow writeToParcel's order. Each
                    // readString()!! throws if the parcel held null at that spot, while the two
                    // device fields accept null.
                    Item(
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString(),
                        readString(),
                        readString()!!,
                        createStringArrayList()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readInt() != 0,
                        createStringArrayList()!!,
                        readString()!!,
                        createStringArrayList()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!,
                        readString()!!
                    )

                }
            }

            // Returns an array of nulls of the requested length, as Parcelable.Creator requires
            // for typed arrays.
            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns zero because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(author)
        parcel.writeString(compatible)
        parcel.writeString(date)
        parcel.writeString(description)
        parcel.writeString(device)
        parcel.writeString(deviceBrand)
        parcel.writeString(deviceName)
        parcel.writeString(donateUrl)
        // Lists are written with writeStringList and read back with createStringArrayList, so they
        // come back as an ArrayList.
        parcel.writeStringList(downloadUrls)
        parcel.writeString(downloads)
        parcel.writeString(favourites)
        parcel.writeString(id)
        // The Boolean is written as an Int, 1 or 0. For example, true writes 1, and reading back 1
        // != 0 restores true.
        parcel.writeInt(if (infav) 1 else 0)
        parcel.writeStringList(lang)
        parcel.writeString(name)
        parcel.writeStringList(tags)
        parcel.writeString(thumbNormal)
        parcel.writeString(updatedAt)
        parcel.writeString(url)
        parcel.writeString(verified)
        parcel.writeString(views)
        parcel.writeString(author_id)
    }
}
