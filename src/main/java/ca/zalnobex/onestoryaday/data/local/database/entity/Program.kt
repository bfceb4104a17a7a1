/*
 * Program table row; the ProgramDetails fields become extra columns of the same table.
 */
package ca.zalnobex.onestoryaday.data.local.database.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Program (
    @PrimaryKey val programId: Int,
    val title: String,
    val shortTitle: String,
    val coverImageFilePath: String,
    val programLanguage: Int,
    var isAvailable: Boolean,
    @Embedded val programDetails: ProgramDetails?
) {
    /**
     * Room reads this back as null when both of its columns are null.
     */
    data class ProgramDetails(
        val ages: String,
        val wordCount: String
    )
}
