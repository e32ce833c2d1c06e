/*
 * Only an alias: ManageableAction and RuleAction are the same type and can be used
 * interchangeably.
 */
package au.com.melmeren.ruleEngine.model.action

typealias ManageableAction = RuleAction
