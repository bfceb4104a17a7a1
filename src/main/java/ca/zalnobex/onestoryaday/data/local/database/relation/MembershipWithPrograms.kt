package ca.zalnobex.onestoryaday.data.local.database.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import ca.zalnobex.onestoryaday.data.local.database.entity.Membership
import ca.zalnobex.onestoryaday.data.local.database.entity.MembershipProgramCrossRef
import ca.zalnobex.onestoryaday.data.local.database.entity.Program

/**
 * Room fills programs with the Program rows that MembershipProgramCrossRef links to this membership.
 */
data class MembershipWithPrograms(
    @Embedded val membership : Membership,
    @Relation(
        parentColumn = "membershipId",
        entityColumn = "programId",
        entity = Program::class,
        associateBy = Junction(MembershipProgramCrossRef::class)
    )
    val programs : List<Program>
)
