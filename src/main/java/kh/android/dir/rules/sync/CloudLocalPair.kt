package kh.android.dir.rules.sync

import kh.android.dir.rules.Rule

data class CloudLocalPair(val cloud: Rule?, val local: Rule?) {
    /**
     * Two pairs match when both sides share dir and source info, ignoring other fields; a pair
     * with both sides null equals any such pair.
     */
    override fun equals(other: Any?): Boolean {
        if (cloud == null && local == null) {
            return true
        }
        if (cloud == null || local == null) {
            return false
        }
        return cloud.dir == local.dir &&
                cloud.source.info == (local.source.info)
    }

    override fun hashCode(): Int {
        // Hashes whole rules, so pairs that equals treats as equal can still hash differently.
        var result = cloud?.hashCode() ?: 0
        result = 31 * result + (local?.hashCode() ?: 0)
        return result
    }
}
