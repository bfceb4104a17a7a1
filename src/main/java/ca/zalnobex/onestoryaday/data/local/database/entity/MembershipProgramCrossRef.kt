/*
 * Join table pairing memberships with programs; the composite key blocks duplicate pairs.
 */
package ca.zalnobex.onestoryaday.data.local.database.entity

import androidx.room.Entity

@Entity(primaryKeys = ["membershipId", "programId"])
data class MembershipProgramCrossRef (
    val membershipId: Int,
    val programId: Int
)
