/*
 * Holds the licence server's JSON reply, with Gson filling serial and email from the keys of the
 * same names and leaving null for missing ones. Equality and hashing both use the two fields, so
 * equal licences hash alike; two empty licences hash to 0.
 */
package app.android.dir.payment

import com.google.gson.annotations.SerializedName

@Suppress("MemberVisibilityCanBePrivate")
class StoreLicense {
	@SerializedName("serial")
	val serial: String? = null

	@SerializedName("email")
	val email: String? = null

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is StoreLicense) return false
		return serial == other.serial &&
				email == other.email
	}

	override fun hashCode(): Int {
		var result = serial?.hashCode() ?: 0
		result = 31 * result + (email?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "StoreLicense(" +
				"serial=$serial, " +
				"email=$email" +
				")"
	}
}
