/*
 * Reads memberships together with their linked programs, either all of them or a chosen set of
 * ids, as observable LiveData.
 */
package ca.zalnobex.onestoryaday.data.local.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import ca.zalnobex.onestoryaday.data.local.database.relation.MembershipWithPrograms

@Dao
interface MembershipDao {
    /**
     * The transaction keeps membership rows and their related program lookups consistent, and
     * LiveData re-queries whenever those tables change.
     */
    @Transaction
    @Query("SELECT * FROM membership")
    fun getAllMembershipWithPrograms(): LiveData<List<MembershipWithPrograms>>

    @Transaction
    @Query("SELECT * FROM membership WHERE membershipId IN (:membershipIds)")
    fun getMembershipWithPrograms(membershipIds: List<Int>): LiveData<List<MembershipWithPrograms>>
}
