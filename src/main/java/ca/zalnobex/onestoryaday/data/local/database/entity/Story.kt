/*
 * Story table row; the fields of both nested classes become plain columns of the story table, and
 * StoryDao queries them by those names.
 */
package ca.zalnobex.onestoryaday.data.local.database.entity

import androidx.annotation.Nullable
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Story (
    @PrimaryKey val storyId: Int,
    val title: String,
    val contentURL: String?,
    @Embedded val storyDetails: StoryDetails?,
    @Nullable @Embedded val subStoryDetails: SubStoryDetails?
) {
    data class StoryDetails(
        val parentProgramId: Int,
        val coverImageFilePath: String
    )

    /**
     * Null when parentStoryId and both flag columns are null in the row.
     */
    data class SubStoryDetails(
        val parentStoryId: Int,
        val isStartSubStory: Boolean,
        val isEndSubStory: Boolean
    )
}
