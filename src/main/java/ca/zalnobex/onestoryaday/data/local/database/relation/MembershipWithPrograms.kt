package ca.zalnobex.onestoryaday.data.local.database.relation

import androidx.room.Embedded
import androidx.room.Relation
import ca.zalnobex.onestoryaday.data.local.database.entity.Membership
import ca.zalnobex.onestoryaday.data.local.database.entity.Program

/**
 * Room fills programs with Program rows whose id equals this membership's program_ids column.
 */
data class MembershipWithPrograms(
    @Embedded val membership : Membership,
    @Relation(
        parentColumn = "program_ids",
        entityColumn = "id",
        entity = Program::class
    )
    val programs : List<Program>
)
