/*
 * Suspends while Updater.download runs for the given context and url under withContext(hj.g).
 */
package app.velnotec.ui

import android.content.Context
import app.velnotec.core.Updater
import kotlinx.coroutines.withContext
import unnamed.hj

internal suspend fun downloadUpdate(context: Context, url: String) {
    withContext(hj.g) { Updater.download(context, url) }
}
