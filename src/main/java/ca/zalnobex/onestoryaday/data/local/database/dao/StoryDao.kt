/*
 * Reads stories and the parent-child links between them. A sub-story points to its parent through
 * the parentStoryId column embedded from Story.SubStoryDetails. Whole-row reads return LiveData,
 * while single-value checks are suspend functions.
 */
package ca.zalnobex.onestoryaday.data.local.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import ca.zalnobex.onestoryaday.data.local.database.entity.Story
import ca.zalnobex.onestoryaday.data.local.database.relation.StoryWithActivities

@Dao
interface StoryDao {
    @Transaction
    @Query("SELECT * FROM story WHERE storyId = :storyId")
    fun getStoryWithActivities(storyId: Int): LiveData<StoryWithActivities?>

    /**
     * isStartSubStory is stored as an integer, so 1 matches true. Returns null when no child is
     * marked as the start, and the first row if several are.
     */
    @Query("SELECT storyId FROM story WHERE parentStoryId = :storyId AND isStartSubStory = 1")
    suspend fun getStartSubStoryId(storyId: Int): Int?

    @Transaction
    @Query("SELECT * FROM story WHERE parentStoryId = :storyId ORDER BY storyId")
    fun getAllSubStories(storyId: Int): LiveData<List<Story>>

    /**
     * EXISTS yields 1 when the story has at least one child and 0 otherwise.
     */
    @Transaction
    @Query("SELECT EXISTS (SELECT 1 FROM story WHERE parentStoryId = :storyId)")
    suspend fun doesSubStoriesExist(storyId: Int): Int?
}
