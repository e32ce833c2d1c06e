/*
 * Lets Room store AppRunState columns as text; the toString output written here is what
 * parseViewState reads back.
 */
package au.com.melmeren.point.data

import androidx.room.TypeConverter
import au.com.melmeren.point.net.engine.AppRunState

internal class ViewStateConverter {
    /**
     * Stored by constant name; a stored value matching no constant throws.
     */
    @TypeConverter
    fun parseViewState(value: String) = AppRunState.valueOf(value)

    @TypeConverter
    fun viewStateToString(viewState: AppRunState) = viewState.toString()
}
