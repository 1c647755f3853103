package kh.android.dir.rules.sync

import kh.android.dir.rules.Rule

data class CloudLocalPair(val cloud: Rule?, val local: Rule?) {
    /**
     * Two pairs match when both sides share dir and source info, ignoring other fields; a pair
     * with both sides null equals any such pair.
     */
    override fun equals(other: Any?): Boolean {
        return other is CloudLocalPair && same(cloud, other.cloud) && same(local, other.local)
    }

    /**
     * Compares a side of this pair with the same side of another, passed as cloud and local;
     * null matches only null.
     */
    private fun same(cloud: Rule?, local: Rule?): Boolean {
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
        // Hashes the dirs, which equals compares, so equal pairs hash alike.
        var result = cloud?.dir?.hashCode() ?: 0
        result = 31 * result + (local?.dir?.hashCode() ?: 0)
        return result
    }
}
