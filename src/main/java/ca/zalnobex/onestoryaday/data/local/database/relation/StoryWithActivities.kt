package ca.zalnobex.onestoryaday.data.local.database.relation

import androidx.room.Embedded
import androidx.room.Relation
import ca.zalnobex.onestoryaday.data.local.database.entity.Activity
import ca.zalnobex.onestoryaday.data.local.database.entity.Story

/**
 * Room fills activities with Activity rows whose id equals this story's activities column.
 */
data class StoryWithActivities (
    @Embedded val story: Story,
    @Relation(
        parentColumn = "activities",
        entityColumn = "id",
        entity = Activity::class
    )
    val activities : List<Activity>
)
