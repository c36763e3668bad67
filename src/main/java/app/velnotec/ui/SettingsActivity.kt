/*
 * The settings screen. BtuTheme lays the theme's background under its content; BtuApp shows the
 * app name, each section (icon and title) with its features (title, description and a switch on
 * the RemoteSettings keys that the hooks read), the about rows, and the update row: the Updater
 * runs at launch, and a tap checks (and downloads), installs, or opens the install permission,
 * by the state the row shows. A RevisionListener, removed
 * by its ListenerDisposable when the screen goes, raises the revision on every change, and a new
 * revision composes the screen again.
 */
package app.velnotec.ui

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import android.widget.Switch
import app.velnotec.R
import app.velnotec.core.HookPrefs
import app.velnotec.core.RemoteSettings
import app.velnotec.core.Updater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.bv0
import unnamed.dy0
import unnamed.hj
import unnamed.j70
import unnamed.kt
import unnamed.ss
import unnamed.vf
import unnamed.xz

private val SECTIONS = listOf(
    Section(R.string.section_transfer_title, R.drawable.ic_section_transfer) to listOf(
        Feature(listOf(HookPrefs.RECEIVE_UNLOCK), R.string.feature_receive_title, R.string.feature_receive_description),
        Feature(listOf(HookPrefs.SEND_UNLOCK), R.string.feature_send_title, R.string.feature_send_description),
        Feature(listOf(HookPrefs.SHARE_SHEET_ROW), R.string.feature_share_sheet_title, R.string.feature_share_sheet_description),
    ),
    Section(R.string.section_visibility_title, R.drawable.ic_section_visibility) to listOf(
        Feature(listOf(HookPrefs.DISCOVERABLE_UNLOCK), R.string.feature_discoverable_title, R.string.feature_discoverable_description),
    ),
)

private fun text(composer: vf, res: Int) =
    bv0.b(xz.t(composer, res), null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0)

/** Runs body unless the composer skips the group, as every composable here does. */
private inline fun group(composer: vf, changed: Int, body: (kt) -> Unit): dy0 {
    val c = composer as kt
    if (c.O(changed and 1, (changed and 3) != 2)) body(c) else c.R()
    return dy0.a
}

fun BtuTheme(content: ss, composer: vf, changed: Int): dy0 = group(composer, changed) { c ->
    c.column().setBackgroundColor(c.context.getColor(R.color.btu_background))
    content.invoke(composer, changed)
}

fun BtuApp(composer: vf, changed: Int): dy0 = group(composer, changed) { c ->
    val settings = c.remember("settings") { RemoteSettings(c.context) } as RemoteSettings
    val revision = c.remember("revision") { j70(0) { c.recompose() } } as j70
    c.remember("listener") { RevisionListener(revision).also { settings.addListener(it) }.let { ListenerDisposable(settings, it) } }
    readBtuRevision(revision)
    val screen = `ComposableSingletons$SettingsActivityKt`.INSTANCE
    screen.showAppNameLambda.invoke(composer, 0)
    for ((section, features) in SECTIONS) {
        SectionWrapper(section, 0).invoke(composer, 0)
        SectionWrapper(section, 1).invoke(composer, 0)
        for (feature in features) {
            FeatureWrapper(feature, 0).invoke(composer, 0)
            FeatureWrapper(feature, 1).invoke(composer, 0)
            c.add(Switch(c.context)).apply {
                contentDescription = c.context.getString(feature.titleRes)
                isChecked = settings.isEnabled(feature.keys)
                setOnCheckedChangeListener { _, on -> settings.setEnabled(feature.keys, on) }
            }
        }
    }
    screen.showAboutProjectTitleLambda.invoke(composer, 0)
    screen.showAppNameLambda.invoke(composer, 0)
    screen.showAboutVersionTitleLambda.invoke(composer, 0)
    val context = c.context
    val info = context.packageManager.getPackageInfo(context.packageName, 0)
    val version = info.versionName ?: ""
    bv0.b(version, null, 0L, 0L, 0L, 0L, 0, false, 0, 0, null, composer, 0)

    // Update work runs off the main thread; the screen is composed again when it is done.
    val scope = c.remember("updates") { CoroutineScope(hj.g + SupervisorJob()) } as CoroutineScope
    val run = { work: suspend () -> Unit -> scope.launch { work(); Handler(Looper.getMainLooper()).post { c.recompose() } } }
    c.remember("startup") { run { startUpdater(context, info.longVersionCode, version) } }
    when (Updater.state()) {
        Updater.State.CHECKING -> screen.showUpdateCheckingLambda
        Updater.State.LATEST -> screen.showUpdateLatestTitleLambda
        Updater.State.READY -> screen.showUpdateReadyLambda
        Updater.State.NEED_PERMISSION -> screen.showUpdateNeedPermissionLambda
        Updater.State.FAILED -> screen.showUpdateFailedLambda
        else -> screen.showUpdateTapCheckLambda
    }.invoke(composer, 0)
    c.column().getChildAt(c.column().childCount - 1).setOnClickListener {
        when (Updater.state()) {
            Updater.State.CHECKING -> Unit
            Updater.State.READY -> run { startUpdater(context, info.longVersionCode, version) }
            Updater.State.NEED_PERMISSION -> if (context.packageManager.canRequestPackageInstalls()) {
                run { startUpdater(context, info.longVersionCode, version) }
            } else context.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.packageName)))
            else -> run {
                checkUpdate(info.longVersionCode, version)
                Updater.releaseUrl()?.let { downloadUpdate(context, it) }
            }
        }
    }
}

internal fun featureTitle(feature: Feature, composer: vf, changed: Int): dy0 =
    group(composer, changed) { text(composer, feature.titleRes) }

internal fun featureDescription(feature: Feature, composer: vf, changed: Int): dy0 =
    group(composer, changed) { text(composer, feature.descRes) }

internal fun sectionIcon(section: Section, composer: vf, changed: Int): dy0 =
    group(composer, changed) { c -> c.add(ImageView(c.context)).setImageResource(section.iconRes) }

internal fun sectionTitle(section: Section, composer: vf, changed: Int): dy0 =
    group(composer, changed) { text(composer, section.labelRes) }

fun readBtuRevision(state: j70): Int = state.intValue

fun writeBtuRevision(state: j70, value: Int) = state.setIntValue(value)
