/*
 * Exposes observable reads of the program table: the full list, or one program with its stories by
 * id.
 */
package ca.zalnobex.onestoryaday.data.local.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import ca.zalnobex.onestoryaday.data.local.database.entity.Program
import ca.zalnobex.onestoryaday.data.local.database.relation.ProgramWithStories

@Dao
interface ProgramDao {
    @Transaction
    @Query("SELECT * FROM program")
    fun getAllPrograms(): LiveData<List<Program>>

    /**
     * programId is the primary key, so the query matches at most one row, which Room then joins to
     * its stories.
     */
    @Transaction
    @Query("SELECT * FROM program WHERE programId = :programId")
    fun getProgramWithStories(programId: Int): LiveData<ProgramWithStories>

}
