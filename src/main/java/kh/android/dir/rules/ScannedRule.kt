/*
 * Bundles a rule with the local files found for it, so the pair can pass through a Parcel. The
 * rule is written as a nested parcelable, followed by a file count and then each LocalFile written
 * inline. The Parcel constructor reads them back in that same order.
 */
package kh.android.dir.rules

import android.os.Parcel
import android.os.Parcelable

import com.annimon.stream.Stream

import kh.android.dir.rules.LocalFile.FileStatus.PENDING_CLEAN

import java.util.ArrayList

data class ScannedRule(val rule: Rule, val localFiles: List<LocalFile>) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<Rule>(ScannedRule::class.java.classLoader)!!,
            parcel.readInt().let {
                val result = ArrayList<LocalFile>(it)
                // A count of 0 makes 1..0 an empty range, so no files are read.
                for (i in 1..it) {
                    result += LocalFile.createFromParcel(parcel)
                }
                result
            }
    ) {
    }

    // Sum of the sizes of all files still waiting to be cleaned
    val totalSize: Long
        get() {
            // For example, pending files of 10 and 20 bytes plus a NOT_APPLICABLE file give 30.
            var size = 0L
            Stream.of(localFiles).filter {
                it.status == PENDING_CLEAN
            }.map {
                it.size
            }.forEach {
                size += it
            }
            return size
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(rule, flags)
        parcel.writeInt(localFiles.size)
        for (file in localFiles) {
            file.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScannedRule> {
        override fun createFromParcel(parcel: Parcel): ScannedRule {
            return ScannedRule(parcel)
        }

        override fun newArray(size: Int): Array<ScannedRule?> {
            return arrayOfNulls(size)
        }
    }
}
