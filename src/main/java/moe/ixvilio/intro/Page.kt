/*
 * Carries the resources and background colour of one intro page, and is Parcelable so that a list
 * of pages can travel in an intent extra and a single page in fragment arguments.
 */
package moe.ixvilio.intro

import android.os.Parcel
import android.os.Parcelable

data class Page(val imageRes: Int, val titleRes: Int, val descriptionRes: Int, val backgroundColor: Int) : Parcelable {
    /**
     * Reads must follow the same order in which writeToParcel writes: image, title, description,
     * colour.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageRes)
        parcel.writeInt(titleRes)
        parcel.writeInt(descriptionRes)
        parcel.writeInt(backgroundColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Page> {
        override fun createFromParcel(parcel: Parcel): Page {
            return Page(parcel)
        }

        override fun newArray(size: Int): Array<Page?> {
            return arrayOfNulls(size)
        }
    }

}
