/*
 * Describes the Room database that holds memberships, programs, stories and activities, and
 * exposes three DAOs for reading them. Callers go through getInstance, which opens the named
 * database file seeded from a bundled asset, and then take DAOs from the returned object.
 */
package ca.zalnobex.onestoryaday.data.local.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ca.zalnobex.onestoryaday.data.local.database.dao.MembershipDao
import ca.zalnobex.onestoryaday.data.local.database.dao.ProgramDao
import ca.zalnobex.onestoryaday.data.local.database.dao.StoryDao
import ca.zalnobex.onestoryaday.data.local.database.entity.Activity
import ca.zalnobex.onestoryaday.data.local.database.entity.Membership
import ca.zalnobex.onestoryaday.data.local.database.entity.MembershipProgramCrossRef
import ca.zalnobex.onestoryaday.data.local.database.entity.Program
import ca.zalnobex.onestoryaday.data.local.database.entity.Story

@Database(
    entities = [
        Membership::class,
        Program::class,
        MembershipProgramCrossRef::class,
        Story::class,
        Activity::class
    ],
    version = 6
)
abstract class OSADDatabase : RoomDatabase() {
    abstract fun membershipDao(): MembershipDao
    abstract fun programDao(): ProgramDao
    abstract fun storyDao(): StoryDao

    companion object{
        private val TAG = "OneStoryADayDatabase"
        fun getInstance(context: Context): OSADDatabase {
            // Builds a new database object on each call, and nothing here keeps one. The asset
            // supplies the initial contents when the file is created. If the stored schema version
            // differs from 6 and no migration is supplied, the tables are dropped and rebuilt
            // instead of raising an error.
            val builder = Room.databaseBuilder(
                context,
                OSADDatabase::class.java,
                "OneStoryADayDatabase"
            ).createFromAsset("db/osad_prepopulate.db").fallbackToDestructiveMigration()
            return builder.build()
        }
    }
}
