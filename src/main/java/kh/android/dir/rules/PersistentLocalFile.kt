/*
 * A Gson-serialised, parcelable reference to a file kept on a rule, where the stored root may be
 * the marker "/SD/". The raw root is what gets parceled and serialised. The public root replaces
 * "/SD/" with the current storage root on every read.
 */
package kh.android.dir.rules

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kh.android.dir.Dir

data class PersistentLocalFile(@SerializedName("root")
                               private val _root: String,
                               @SerializedName("path")
                               val path: String) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    val root: String
        get() = when (_root) {
            "/SD/" -> Dir.Companion.getStorageRoot()
            else -> _root
        }

    /**
     * True only for the raw "/SD/" root paired with the path "_UPDATE". A root stored as the
     * literal storage path does not match.
     */
    val isUpdateMarker: Boolean
        get() = _root == "/SD/" && path == "_UPDATE"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_root)
        parcel.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PersistentLocalFile> {
        override fun createFromParcel(parcel: Parcel): PersistentLocalFile {
            return PersistentLocalFile(parcel)
        }

        override fun newArray(size: Int): Array<PersistentLocalFile?> {
            return arrayOfNulls(size)
        }
    }
}
