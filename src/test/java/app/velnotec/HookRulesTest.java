/*
 * Checks three rules the hooks follow under Robolectric: the share sheet's Bluetooth probe cache,
 * the order in which OppSendHooks.resolveType picks a MIME type, and how the receive switch widens
 * the inbound accept-list. setUp gives each test the application context and the HookPrefs
 * preference group, then calls HookJobsTest.loadBoth with that context. Each test writes switches
 * with commit, so the next hooked call sees them.
 */
package app.velnotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.velnotec.core.HookPrefs;
import app.velnotec.hooks.OppSendHooks;
import app.velnotec.hooks.ShareSheetHooks;

import com.android.bluetooth.opp.Constants;
import com.android.server.pm.PackageManagerStandIn;

import io.github.libxposed.api.XposedHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.Map;

/** The rules the hooks rest on. */
@RunWith(RobolectricTestRunner.class)
public class HookRulesTest {
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // This is the same group HookPrefs reads, so a write here reaches the hooks.
        prefs = context.getSharedPreferences(HookPrefs.GROUP, Context.MODE_PRIVATE);
        HookJobsTest.loadBoth(context);
    }

    /** The Bluetooth row is probed once per user, and again once its entry has expired. */
    @Test
    @SuppressWarnings("unchecked")
    public void shareSheetProbeIsCachedPerUserUntilItExpires() throws Exception {
        // CACHE is private and static, so it is read by reflection, and field.get(null) needs no
        // instance.
        Field field = ShareSheetHooks.class.getDeclaredField("CACHE");
        field.setAccessible(true);
        Map<Integer, ShareSheetHooks.Probe> cache = (Map<Integer, ShareSheetHooks.Probe>) field.get(null);
        // The cache is emptied first, so an entry left by an earlier query cannot turn the first
        // lookup below into a cache hit.
        cache.clear();
        prefs.edit().putBoolean(HookPrefs.SHARE_SHEET_ROW, true).commit();

        ResolveInfo first = HookJobsTest.query(new PackageManagerStandIn(), "application/x-foo").get(0);
        // The calling uid is unchanged, so assertSame checks that the very same ResolveInfo
        // instance comes back, which shows the second query was served from CACHE.
        assertSame(first, HookJobsTest.query(new PackageManagerStandIn(), "application/x-foo").get(0));
        // Android splits uids by a per-user range of 100000, so 1010123 belongs to user 10 and the
        // cache key changes to another user.
        ShadowBinder.setCallingUid(1010123);
        assertNotSame(first, HookJobsTest.query(new PackageManagerStandIn(), "application/x-foo").get(0));
        // Uid 1000 falls in user 0 again.
        ShadowBinder.setCallingUid(1000);
        // This stores first under user 0 with the current time. The test expects that entry to
        // count as expired, so the next query probes again and returns another instance.
        cache.put(0, new ShareSheetHooks.Probe(first, System.currentTimeMillis()));
        assertNotSame(first, HookJobsTest.query(new PackageManagerStandIn(), "application/x-foo").get(0));
    }

    /** The content resolver's type first, then the extension's, then application/octet-stream. */
    @Test
    public void resolveTypeFallsBackFromResolverToExtensionToOctetStream() {
        // Registers TypedProvider under the authority typed. Its getType answers text/x-own for
        // any uri.
        Robolectric.setupContentProvider(TypedProvider.class, "typed");
        // The resolver's type wins even though the name ends in .pdf.
        assertEquals("text/x-own", OppSendHooks.resolveType(context, Uri.parse("content://typed/report.pdf")));
        // With a null context the resolver is skipped, and the upper-case extension PDF still maps
        // to application/pdf.
        assertEquals("application/pdf", OppSendHooks.resolveType(null, Uri.parse("content://files/report.PDF")));
        // archive. ends in an empty extension and no provider serves files, so both lookups fail.
        assertEquals("application/octet-stream", OppSendHooks.resolveType(context, Uri.parse("content://files/archive.")));
        // There is no dot and no context, so the last fallback is used.
        assertEquals("application/octet-stream", OppSendHooks.resolveType(null, Uri.parse("content://files/notes")));
    }

    /** Unlocked, every type passes the accept-list, but the unknown-extension fallback only inside onPut. */
    @Test
    public void acceptListWidensOnlyWhileReceivingIsUnlocked() {
        // The receive switch is off in a fresh test, so an unlisted type is refused.
        assertEquals(false, XposedHost.call(Constants.class, "mimeTypeMatches", "application/x-foo",
                Constants.ACCEPTABLE_SHARE_INBOUND_TYPES));
        prefs.edit().putBoolean(HookPrefs.RECEIVE_UNLOCK, true).commit();
        assertEquals(true, XposedHost.call(Constants.class, "mimeTypeMatches", "application/x-foo",
                Constants.ACCEPTABLE_SHARE_INBOUND_TYPES));
        // Called outside onPut, so even when unlocked the unknown extension qqz gets no type.
        assertNull(XposedHost.call(MimeTypeMap.getSingleton(), "getMimeTypeFromExtension", "qqz"));
    }

    /**
     * Only getType gives a real answer here. The other overrides exist because ContentProvider
     * declares them abstract.
     */
    public static class TypedProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "text/x-own";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
