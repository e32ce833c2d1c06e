/*
 * Rule action that carries a string map of custom data for an application notification. Moshi
 * generates its adapter, and both properties have defaults: an empty map and the
 * APPLICATION_NOTIFICATION json name.
 */
package au.com.melmeren.ruleEngine.model.action

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ApplicationNotificationAction(val customData: Map<String, String> = mapOf(),
                                           override val actionType: String = RuleAction.ActionType.APPLICATION_NOTIFICATION.jsonName):
    RuleAction(actionType) {

    /**
     * Uses only customData and actionType, the same two fields hashCode combines, so equal actions
     * also hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ApplicationNotificationAction) return false

        if (customData != other.customData) return false
        if (actionType != other.actionType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = customData.hashCode()
        result = 31 * result + actionType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ApplicationNotificationAction(customData=$customData, actionType=$actionType)"
    }

}
