/*
 * Raises the revision held in revisionState by one each time RemoteSettings reports a state
 * change.
 */
package app.velnotec.ui

import app.velnotec.core.RemoteSettings
import unnamed.j70

class RevisionListener(private val revisionState: j70) : RemoteSettings.Listener {
    /**
     * Reads, then writes one higher, so 4 becomes 5.
     */
    override fun onStateChanged() = writeBtuRevision(revisionState, readBtuRevision(revisionState) + 1)
}
