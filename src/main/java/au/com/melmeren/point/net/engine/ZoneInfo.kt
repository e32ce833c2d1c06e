/*
 * Parcelable description of a zone with its fences, custom data and an enabled flag. Fences and
 * custom data can be read publicly but are changed only through internal methods. Equality and
 * hashing use the zone id alone, ignoring case, so two zones that differ only in name or fences
 * compare equal.
 */
package au.com.melmeren.point.net.engine

import android.os.Parcelable

import au.com.melmeren.ruleEngine.model.rule.Destination

import kotlinx.parcelize.Parcelize

@Parcelize
class ZoneInfo(
        val zoneId: String?,
        val zoneName: String?,
        val isCheckOut: Boolean?,
        val destination: Destination? = null,
        private val fences:HashSet<FenceInfo> = hashSetOf(),
        private var enabled: Boolean = true,
        private var customData: Map<String,String>? = null,
        @Deprecated("No longer used")
        val description: String? = null
) : Parcelable {

    /**
     * Returns the backing set under a read-only type, so later addFence calls show through it.
     */
    fun getFences(): Set<FenceInfo> {
        return fences
    }

    fun getCustomData(): Map<String,String>? {
        return customData
    }

    internal fun setCustomData(customData: Map<String,String>) {
        this.customData = customData
    }

    /**
     * Skips a fence whose id is already present, matched by id rather than by the set's own
     * equality.
     */
    internal fun addFence(fence: FenceInfo) {
        for (f: FenceInfo in fences) {
            if (f.id == fence.id) {
                return
            }
        }
        fences.add(fence)
    }

    internal fun disableZone() {
        enabled = false
    }

    internal fun enableZone() {
        enabled = true
    }

    fun isZoneEnabled(): Boolean {
        return enabled
    }

    /**
     * Ids are compared ignoring case, so "Zone1" and "zone1" are equal.
     */
    override fun equals(other: Any?): Boolean = zoneId.equals((other as? ZoneInfo)?.zoneId,true)

    override fun hashCode(): Int {
        // Lowercasing keeps the hash consistent with the case-insensitive equals, and a null id
        // hashes to 0.
        return zoneId?.lowercase()?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ZoneInfo{" +
                "zoneId='" + zoneId + '\'' +
                ", zoneName='" + zoneName + '\'' +
                ", description='" + description + '\'' +
                ", destination='" + destination?.toString() + '\'' +
                ", customData='" + customData + '\'' +
                ", fences=" + fences +
                ", enabled=" + enabled +
                ", checkout=" + isCheckOut +
                '}'
    }
}
