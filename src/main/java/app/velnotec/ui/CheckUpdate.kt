/*
 * Suspends while Updater.check runs with the given version code and name under withContext(hj.g).
 */
package app.velnotec.ui

import app.velnotec.core.Updater
import kotlinx.coroutines.withContext
import unnamed.hj

internal suspend fun checkUpdate(versionCode: Long, versionName: String) {
    withContext(hj.g) { Updater.check(versionCode, versionName) }
}
