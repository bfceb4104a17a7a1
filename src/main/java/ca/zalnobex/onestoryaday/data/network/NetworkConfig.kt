/*
 * Holds the server base URL plus the relative paths for issuing and validating tokens, students,
 * enrollments, memberships and password reset.
 */
package ca.zalnobex.onestoryaday.data.network

const val HOST_URL = "https://readingapp.example/"
const val TOKEN_ENDPOINT = "wp-json/jwt-auth/v1/token"
const val VALIDATE_ENDPOINT = "wp-json/jwt-auth/v1/token/validate"
const val STUDENT_ENDPOINT = "wp-json/llms/v1/students/"
const val ENROLLMENTS_ENDPOINT = "/enrollments"
const val MEMBERSHIP_ENDPOINT = "wp-json/llms/v1/memberships/"
const val RESET_PASSWORD_ENDPOINT = "wp-json/wp/v2/users/lost-password"
