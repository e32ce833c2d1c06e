/*
 * Bases model identity on the id alone; AppDataSource is only another name for this type.
 */
package au.com.melmeren.model

import java.util.Date

/**
 * A stored model: its id and the time it was created. Two models are equal when their ids are.
 */
abstract class BaseModel(open val id: String, open val creationTime: Date) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any BaseModel subclass qualifies, so models of different subclasses that share an id are
        // equal.
        if (other !is BaseModel) return false
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}

typealias AppDataSource = BaseModel
