package ca.zalnobex.onestoryaday.data.local.database.relation

import androidx.room.Embedded
import androidx.room.Relation
import ca.zalnobex.onestoryaday.data.local.database.entity.Program
import ca.zalnobex.onestoryaday.data.local.database.entity.Story

/**
 * Room fills stories with the Story rows whose parentProgramId is this program's id.
 */
data class ProgramWithStories (
    @Embedded val program : Program,
    @Relation(
        parentColumn = "programId",
        entityColumn = "parentProgramId",
        entity = Story::class
    )
    val stories : List<Story>
)
