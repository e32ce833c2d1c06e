package au.com.melmeren.ruleEngine.model.filter

typealias AbstractFilter = Filter
