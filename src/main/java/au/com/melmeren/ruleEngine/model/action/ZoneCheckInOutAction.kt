/*
 * Rule action that checks into or out of a zone, with the zone's id, name and description, a flag
 * to notify the application and a suppression time in seconds. Only suppressionSeconds (0.0) and
 * actionType have defaults. equals, hashCode and toString cover all seven properties.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ZoneCheckInOutAction(
    val checkOut: Boolean,
    val notifyApplication: Boolean,
    val suppressionSeconds: Double = 0.0,
    val zoneId: String,
    val zoneName: String,
    val zoneDescription: String,
    override val actionType: String = RuleAction.ActionType.ZONE_CHECK_IN_OUT_ACTION.jsonName): RuleAction(actionType) {

    override fun hashCode(): Int {
        // Booleans count as 1 or 0, and each later field multiplies by 31. Example: checkOut true
        // and notifyApplication false give 31 before suppressionSeconds is mixed in.
        var result = if (checkOut) 1 else 0
        result = 31 * result + (if (notifyApplication) 1 else 0)
        result = 31 * result + suppressionSeconds.hashCode()
        result = 31 * result + zoneId.hashCode()
        result = 31 * result + zoneName.hashCode()
        result = 31 * result + zoneDescription.hashCode()
        result = 31 * result + actionType.hashCode()
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder("ZoneCheckInOutAction(")
        builder.append("checkOut=$checkOut, ")
        builder.append("notifyApplication=$notifyApplication, ")
        builder.append("suppressionSeconds=$suppressionSeconds, ")
        builder.append("zoneId=$zoneId, ")
        builder.append("zoneName=$zoneName, ")
        builder.append("zoneDescription=$zoneDescription, ")
        builder.append("actionType=$actionType)")
        return builder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ZoneCheckInOutAction) return false

        if (checkOut != other.checkOut) return false
        if (notifyApplication != other.notifyApplication) return false
        // compareTo instead of != makes NaN equal to NaN and 0.0 differ from -0.0. This matches
        // Double.hashCode, so equal actions hash alike.
        if (suppressionSeconds.compareTo(other.suppressionSeconds) != 0) return false
        if (zoneId != other.zoneId) return false
        if (zoneName != other.zoneName) return false
        if (zoneDescription != other.zoneDescription) return false
        if (actionType != other.actionType) return false

        return true
    }

}
