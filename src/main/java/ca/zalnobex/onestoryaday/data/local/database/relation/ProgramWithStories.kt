package ca.zalnobex.onestoryaday.data.local.database.relation

import androidx.room.Embedded
import androidx.room.Relation
import ca.zalnobex.onestoryaday.data.local.database.entity.Program
import ca.zalnobex.onestoryaday.data.local.database.entity.Story

/**
 * Room fills stories with Story rows whose id equals this program's stories column.
 */
data class ProgramWithStories (
    @Embedded val program : Program,
    @Relation(
        parentColumn = "stories",
        entityColumn = "id",
        entity = Story::class
    )
    val stories : List<Story>
)
