/*
 * Table row for one activity, linked to its story through parentStoryId.
 */
package ca.zalnobex.onestoryaday.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Activity (
    @PrimaryKey val activityId: Int,
    val parentStoryId: Int,
    val title: String,
    val contentUrl: String
)
