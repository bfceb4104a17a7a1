/*
 * Table whose single column identifies a membership; programs link through
 * MembershipProgramCrossRef.
 */
package ca.zalnobex.onestoryaday.data.local.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Membership (
    @PrimaryKey val membershipId: Int
)
