/*
 * Each test starts a fresh MainActivity in launch. It then drives the drawer, its menu, the back
 * button, the toolbar and the search screen, and checks the fragment in content_frame, started
 * intents, toasts, dialogs and the history list. Drawer moves are animated, so idle steps the
 * looper and the drawer's scroll frame by frame before drawer state is read. History rows are
 * written straight into table_history.
 */
package rto.information.india;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rto.information.india.database.VehicleDatabase;
import rto.information.india.fragment.AboutUsFragment;
import rto.information.india.fragment.RecentFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private DrawerLayout drawer;

    @Before
    public void launch() {
        // setup() runs create, start, resume and visible, so the first fragment is already in
        // place when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    /** Runs the main looper, and the drawer's slide, which the framework moves on each drawn frame. */
    private void idle() {
        // 60 frames of 16 ms each is about 0.96 s. Assertions after idle rely on the drawer having
        // finished opening or closing in that time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            // No frames are drawn here, so computeScroll is called by hand to move the drawer's
            // settling slide one step.
            drawer.computeScroll();
        }
    }

    private void select(int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // This acts on the menu item as a tap would. The idle afterwards lets any drawer close
        // that the item triggers run to the end.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void launchOpensVehicleDetailsWithTheToolbarToggleJoinedToTheDrawer() {
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RecentFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The navigation toggle shows up as an ImageButton child of the toolbar. Clicking every
        // ImageButton found avoids depending on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerSwapsScreensAndLicenceDetailsOnlyShowsComingSoon() {
        // false opens without animation, so the drawer is already open when select runs.
        drawer.openDrawer(GravityCompat.START, false);
        select(R.id.nav_about_us);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutUsFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START, false);
        select(R.id.nav_licence_details);
        // Licence details is expected to only toast, leaving both the drawer and the About screen
        // as they were.
        assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof AboutUsFragment);

        // The drawer is still open from the licence item, so this selection must also close it.
        select(R.id.nav_vehicle_details);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof RecentFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void shareSendsTheTextWithThePackageNameAndSuggestionNeedsAStore() {
        select(R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.text_share) + "rto.information.india", share.getStringExtra(Intent.EXTRA_TEXT));

        select(R.id.nav_suggestion);
        // With nothing able to resolve the market URI, suggestion is expected to start no activity
        // at all.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=rto.information.india"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Registering a ResolveInfo for this exact market intent lets the package manager resolve
        // it, so the next suggestion starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        select(R.id.nav_suggestion);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() {
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back is expected only to close it, with no exit dialog.
        activity.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        // The second back opens the exit dialog. Its negative button must dismiss it without
        // finishing the activity, and the positive one, after a third back, must finish it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsIsHandledFromTheToolbarMenu() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Settings is expected to be consumed (true) while starting nothing.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchOpensVehicleActivityWithTheNumberWithoutSpacesOrHyphens() {
        ((EditText) activity.findViewById(R.id.etVehicleNo)).setText("mh 12-ab 1234");
        // The click goes through RecentFragment's search button, so the started intent carries the
        // number after its spaces and hyphens are removed and it is upper-cased.
        activity.findViewById(R.id.btnSearch).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(VehicleActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("MH12AB1234", search.getStringExtra(activity.getString(R.string.param_vehicle_no)));
    }

    @Test
    public void recentSearchesAreListedOpenedAndReadAgainOnResult() {
        // The row is written before the vehicle screen is selected again, so the list built then
        // can include it.
        addHistory("MH12AB1234", "ASHA DESHMUKH");
        select(R.id.nav_vehicle_details);
        RecyclerView recent = activity.findViewById(R.id.rvRecent);
        View row = recent.getChildAt(0);
        assertEquals("MH12AB1234", ((TextView) row.findViewById(R.id.tvKey)).getText().toString());
        assertEquals("ASHA DESHMUKH", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());

        row.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("MH12AB1234", search.getStringExtra(activity.getString(R.string.param_vehicle_no)));

        addHistory("KA01MX5678", "RAVI KUMAR");
        // A cancelled result leaves the adapter holding the old single row, because RecentFragment
        // reloads only on RESULT_OK. The OK result then rebuilds it with both rows.
        shadowOf(activity).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertEquals(1, recent.getAdapter().getItemCount());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, null);
        assertEquals(2, recent.getAdapter().getItemCount());
    }

    /**
     * Fills the number, owner name and is_recent Y, the columns the recent list is checked
     * against.
     */
    private void addHistory(String vehicleNumber, String owner) {
        ContentValues values = new ContentValues();
        values.put("vehicleNumber", vehicleNumber);
        values.put("owner_name", owner);
        values.put("is_recent", "Y");
        new VehicleDatabase(activity).getWritableDatabase().insert("table_history", null, values);
    }
}
