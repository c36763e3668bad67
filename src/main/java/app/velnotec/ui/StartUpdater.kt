/*
 * Runs Updater.startup with the given context and version details inside withContext(hj.g),
 * suspending the caller until it returns.
 */
package app.velnotec.ui

import android.content.Context
import app.velnotec.core.Updater
import kotlinx.coroutines.withContext
import unnamed.hj

internal suspend fun startUpdater(context: Context, versionCode: Long, versionName: String) {
    withContext(hj.g) { Updater.startup(context, versionCode, versionName) }
}
