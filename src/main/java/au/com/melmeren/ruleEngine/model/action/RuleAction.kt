package au.com.melmeren.ruleEngine.model.action

import java.io.Serializable

/**
 * This is abstract class for all the possible actions.
 */
abstract class RuleAction(
  open val actionType: String
) : Serializable {

  /**
   * jsonName holds the serialized name of each action type.
   */
  enum class ActionType(val jsonName: String) {
    APPLICATION_NOTIFICATION("applicationNotification"),
    ZONE_CHECK_IN_OUT_ACTION("zoneCheckInOut")
  }

}
