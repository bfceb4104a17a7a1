/*
 * Builds one StudentDao from the given Context and exposes it publicly.
 */
package ca.zalnobex.onestoryaday.data.network

import android.content.Context

import ca.zalnobex.onestoryaday.data.network.dao.StudentDao

class NetworkDataManager(context: Context) {
    val studentDao = StudentDao(context)
}
