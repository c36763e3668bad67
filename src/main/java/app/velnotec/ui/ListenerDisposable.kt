/*
 * Removes a RevisionListener from its RemoteSettings on dispose, which stops its revision updates.
 */
package app.velnotec.ui

import app.velnotec.core.RemoteSettings
import unnamed.bl

class ListenerDisposable(private val settings: RemoteSettings, private val listener: RevisionListener) : bl {
    override fun dispose() = settings.removeListener(listener)
}
