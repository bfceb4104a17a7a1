/*
 * Gives callers one place for stored data and network writes. Membership, program and story
 * queries go to the database DAOs, while student building and saving go to the network manager's
 * studentDao. Each method forwards its arguments and returns the DAO result as is, except
 * doesSubStoriesExist.
 */
package ca.zalnobex.onestoryaday.data

import ca.zalnobex.onestoryaday.data.local.database.OSADDatabase
import ca.zalnobex.onestoryaday.data.network.NetworkDataManager
import ca.zalnobex.onestoryaday.data.network.entity.Student

class OSADRepository(
    private val database: OSADDatabase,
    private val networkDataManager: NetworkDataManager
)
{
    /**
     * Database Access
     */
    /**
     * Membership information
     */
    fun getAllMemberships() = database.membershipDao().getAllMembershipWithPrograms()
    /**
     * Takes a list of membership ids, unlike getAllMemberships, which takes no filter.
     */
    fun getRegisteredPrograms(membershipIds: List<Int>) = database.membershipDao().getMembershipWithPrograms(membershipIds)

    /**
     * Program information
     */
    fun getAllPrograms() = database.programDao().getAllPrograms()
    fun getProgramWithStories(programId: Int) = database.programDao().getProgramWithStories(programId)

    /**
     * Story information
     */
    fun getAllSubStories(storyId: Int) = database.storyDao().getAllSubStories(storyId)

    /**
     * Turns the DAO's count into a Boolean: zero gives false, and any other value, such as 3,
     * gives true.
     */
    suspend fun doesSubStoriesExist(storyId: Int) = database.storyDao().doesSubStoriesExist(storyId) != 0
    suspend fun getStartingSubStoryId(storyId: Int) = database.storyDao().getStartSubStoryId(storyId)
    fun getStoryWithActivities(storyId: Int) = database.storyDao().getStoryWithActivities(storyId)

    /**
     * Network Access
     */
    fun buildStudent() = networkDataManager.studentDao.buildStudent()

    fun saveName(name: Student.Name) = networkDataManager.studentDao.saveName(name)
    /**
     * Email and password may be null and are passed on to studentDao unchanged.
     */
    fun saveEmail(email: String?) = networkDataManager.studentDao.saveEmail(email)
    fun savePassword(password: String?) = networkDataManager.studentDao.savePassword(password)
    fun saveAddress(address: Student.Address) = networkDataManager.studentDao.saveAddress(address)


}
