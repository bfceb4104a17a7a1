/*
 * Loads the signed-in student's profile and course enrollments from the LMS REST API and sends
 * profile edits back, each as a token-bearing Volley request put on the queue shared through
 * ApplicationSingleton. Reading is a chain: buildStudent fills fields on the Student already held
 * in singleton.student, and only on success starts buildEnrollments, which then reassigns that
 * value. Every save method first changes the in-memory student (except for the password), then
 * posts only the edited keys to the same per-user endpoint. Each request's token and user id are
 * read from the session logger when the request is built, and outcomes are shown as Toasts.
 */
package ca.zalnobex.onestoryaday.data.network.dao

import android.content.Context
import android.widget.Toast

import ca.zalnobex.onestoryaday.ApplicationSingleton
import ca.zalnobex.onestoryaday.data.network.entity.Student
import ca.zalnobex.onestoryaday.util.JsonArrayRequestWithToken
import ca.zalnobex.onestoryaday.util.JsonObjectRequestWithToken
import ca.zalnobex.onestoryaday.util.addToRequestQueue
import ca.zalnobex.onestoryaday.util.getVolleyErrorMessage

import com.android.volley.Request
import com.android.volley.Response

import org.json.JSONObject

class StudentDao(private val context: Context) {

    /**
     * Resolved once per DAO; every method reads the queue, session logger and student holder from
     * this same instance.
     */
    private val singleton = ApplicationSingleton.getInstance(context)

    /**
     * Requires singleton.student.value to already hold a Student, since the response handler fills
     * that object rather than creating one.
     */
    fun buildStudent() {
        val queue = singleton.requestQueue
        val request = JsonObjectRequestWithToken(
            singleton.sessionLogger.getToken(),
            Request.Method.GET,
            "https://lms-backend.example/wp-json/llms/v1/students/${singleton.sessionLogger.getUserId()}?context=edit",
            null,
            Response.Listener { response ->
                val fields = listOf(
                    "username",
                    "email",
                    "first_name",
                    "last_name",
                    "billing_address_1",
                    "billing_address_2",
                    "billing_city",
                    "billing_state",
                    "billing_postcode",
                    "billing_country"
                )

                // Values in the same order as the field names above
                val values = fields.map { response.getString(it) }

                // Throws if no student is held. The fields are changed on the existing object;
                // student.value itself is reassigned only once enrollments arrive.
                singleton.student.value!!.apply {
                    // All ten getString calls run before this block, so a response missing any key
                    // throws and leaves the student untouched rather than half updated.
                    this.username = values[0]
                    this.email = values[1]
                    // Positions 2 and 3 are first and last name; positions 4 to 9 are the six
                    // billing fields, passed in list order.
                    this.name = Student.Name(values[2], values[3])
                    this.address = Student.Address(
                        values[4],
                        values[5],
                        values[6],
                        values[7],
                        values[8],
                        values[9]
                    )
                }

                // Chained here so enrollments are requested only after the profile has loaded; a
                // failed profile request never triggers this one.
                buildEnrollments()
            },
            Response.ErrorListener { error ->
                Toast.makeText(context, getVolleyErrorMessage("RetrieveStudent", error), Toast.LENGTH_LONG).show()
            }
        )

        queue.addToRequestQueue(RETRIEVE_STUDENT_TAG, request)
    }

    private fun buildEnrollments() {
        val queue = singleton.requestQueue
        val request = JsonArrayRequestWithToken(
            singleton.sessionLogger.getToken(),
            Request.Method.GET,
            "https://lms-backend.example/wp-json/llms/v1/students/${singleton.sessionLogger.getUserId()}/enrollments",
            null,
            Response.Listener { response ->
                val enrollments = mutableListOf<Int>()

                // For a response holding objects with post_id 12, 40 and 7, the list becomes [12,
                // 40, 7] in array order; an empty array yields an empty list, and an entry without
                // post_id throws.
                for (i in 0 until response.length()) {
                    enrollments.add(response.getJSONObject(i).getInt("post_id"))
                }

                // The value is reassigned even though it is the same object. If the holder was
                // emptied meanwhile, the safe call returns null and null is stored.
                singleton.student.value = singleton.student.value?.apply {
                    this.enrollments = enrollments
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(context, getVolleyErrorMessage("RetrieveEnrollments", error), Toast.LENGTH_LONG).show()
            }
        )

        queue.addToRequestQueue(RETRIEVE_STUDENT_ENROLLMENT_TAG, request)
    }

    /**
     * The local name is replaced before the request is sent and is not restored if the POST fails.
     */
    fun saveName(name: Student.Name) {
        singleton.student.value?.let {
            it.name = name
        }

        singleton.requestQueue.let { queue ->
            val request = JsonObjectRequestWithToken(
                singleton.sessionLogger.getToken(),
                Request.Method.POST,
                "https://lms-backend.example/wp-json/llms/v1/students/${singleton.sessionLogger.getUserId()}",
                JSONObject().apply {
                    // The body carries only these two keys; the rest of the profile is not sent.
                    put("first_name", name.firstName)
                    put("last_name", name.lastName)
                },
                Response.Listener {
                    Toast.makeText(context, "Updated name", Toast.LENGTH_LONG).show()
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        context,
                        getVolleyErrorMessage("RetrieveStudent", error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            )

            queue.addToRequestQueue(UPDATE_STUDENT_NAME_TAG, request)
        }
    }

    /**
     * The local email is updated first, and it may be set to null.
     */
    fun saveEmail(email: String?) {
        singleton.student.value?.let {
            it.email = email
        }

        singleton.requestQueue.let { queue ->
            val request = JsonObjectRequestWithToken(
                singleton.sessionLogger.getToken(),
                Request.Method.POST,
                "https://lms-backend.example/wp-json/llms/v1/students/${singleton.sessionLogger.getUserId()}",
                JSONObject().apply {
                    // Android's JSONObject.put removes the key when the value is null, so a null
                    // email posts an empty object.
                    put("email", email)
                },
                Response.Listener {
                    Toast.makeText(context, "Updated email", Toast.LENGTH_LONG).show()
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        context,
                        getVolleyErrorMessage("RetrieveStudent", error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            )

            queue.addToRequestQueue(UPDATE_STUDENT_EMAIL_TAG, request)
        }
    }

    /**
     * Nothing is sent for a null password, and unlike the other saves, no field on the cached
     * student is changed.
     */
    fun savePassword(password: String?) {
        password?.let {
            singleton.requestQueue.let { queue ->
                val request = JsonObjectRequestWithToken(
                    singleton.sessionLogger.getToken(),
                    Request.Method.POST,
                    "https://lms-backend.example/wp-json/llms/v1/students/${singleton.sessionLogger.getUserId()}",
                    JSONObject().apply {
                        // The password travels only in this request body and is not kept anywhere
                        // in the DAO.
                        put("password", password)
                    },
                    Response.Listener {
                        Toast.makeText(context, "Updated password", Toast.LENGTH_LONG).show()
                    },
                    Response.ErrorListener { error ->
                        Toast.makeText(
                            context,
                            getVolleyErrorMessage("RetrieveStudent", error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                )

                queue.addToRequestQueue(UPDATE_STUDENT_PASSWORD_TAG, request)
            }
        }
    }

    /**
     * As with the name and email, the cached address changes immediately, whatever the server
     * replies.
     */
    fun saveAddress(address: Student.Address) {
        singleton.student.value?.let {
            it.address = address
        }

        singleton.requestQueue.let { queue ->
            val request = JsonObjectRequestWithToken(
                singleton.sessionLogger.getToken(),
                Request.Method.POST,
                "https://lms-backend.example/wp-json/llms/v1/students/${singleton.sessionLogger.getUserId()}",
                JSONObject().apply {
                    // These keys match the ones buildStudent reads, so a saved address comes back
                    // in the same fields on the next load.
                    put("billing_address_1", address.addressStreet)
                    put("billing_address_2", address.addressExtended)
                    put("billing_city", address.addressLocality)
                    put("billing_state", address.addressRegion)
                    put("billing_postcode", address.addressPostalCode)
                    put("billing_country", address.addressCountry)
                },
                Response.Listener {
                    Toast.makeText(context, "Updated address", Toast.LENGTH_LONG).show()
                },
                Response.ErrorListener { error ->
                    Toast.makeText(
                        context,
                        getVolleyErrorMessage("RetrieveStudent", error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            )

            queue.addToRequestQueue(UPDATE_STUDENT_ADDRESS_TAG, request)
        }
    }

    /**
     * Each kind of request is queued under its own tag, keeping profile reads, enrollment reads
     * and each separate update apart in the shared queue.
     */
    companion object {

        private const val RETRIEVE_STUDENT_TAG = "RetrieveStudent"

        private const val UPDATE_STUDENT_NAME_TAG = "UpdateStudentName"
        private const val UPDATE_STUDENT_EMAIL_TAG = "UpdateStudentEmail"
        private const val UPDATE_STUDENT_PASSWORD_TAG = "UpdateStudentPassword"
        private const val UPDATE_STUDENT_ADDRESS_TAG = "UpdateStudentAddress"

        private const val RETRIEVE_STUDENT_ENROLLMENT_TAG = "RetrieveStudentEnrollment"

    }

}
