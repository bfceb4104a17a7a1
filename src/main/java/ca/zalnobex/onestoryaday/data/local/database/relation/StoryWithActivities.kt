package ca.zalnobex.onestoryaday.data.local.database.relation

import androidx.room.Embedded
import androidx.room.Relation
import ca.zalnobex.onestoryaday.data.local.database.entity.Activity
import ca.zalnobex.onestoryaday.data.local.database.entity.Story

/**
 * Room fills activities with the Activity rows whose parentStoryId is this story's id.
 */
data class StoryWithActivities (
    @Embedded val story: Story,
    @Relation(
        parentColumn = "storyId",
        entityColumn = "parentStoryId",
        entity = Activity::class
    )
    val activities : List<Activity>
)
