/*
 * A parcelable record of one scanned path under a storage root, with its cleaning status and size.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them, with the
 * boolean stored as an int and the status stored as its enum name.
 */
package kh.android.dir.rules

import android.os.Parcel
import android.os.Parcelable

data class LocalFile(val root: String, val path: String, private val file: Boolean,
                     val status: FileStatus, val size: Long) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            FileStatus.valueOf(parcel.readString()!!),
            parcel.readLong())

    /**
     * Drops this file's own root and stores the fixed "/SD/" root, which PersistentLocalFile.root
     * resolves back to the storage root when read.
     */
    fun toPersistentFile(): PersistentLocalFile {
        return PersistentLocalFile("/SD/", path)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(root)
        parcel.writeString(path)
        parcel.writeInt(if (file) 1 else 0)
        parcel.writeString(status.name)
        parcel.writeLong(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalFile> {
        override fun createFromParcel(parcel: Parcel): LocalFile {
            return LocalFile(parcel)
        }

        override fun newArray(size: Int): Array<LocalFile?> {
            return arrayOfNulls(size)
        }
    }

    enum class FileStatus {
        PENDING_CLEAN, NOT_APPLICABLE, PREVENTED
    }
}
