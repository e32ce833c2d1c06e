package au.com.melmeren.model

typealias MotionMode = ProfileType
