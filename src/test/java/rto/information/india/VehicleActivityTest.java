/*
 * Tests VehicleActivity against a VahanServer started once for the class on a free loopback port,
 * whose address reaches the app through the vahan.server system property. Each test opens the
 * activity with a number in its intent, then waits while the progress bar shows. It then checks
 * the status text, the list rows, the result code and what VehicleDatabase holds. open and
 * waitForAnswer are package-visible so AppStart can drive the same flow.
 */
package rto.information.india;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import rto.information.india.adapter.VehicleAdapter;
import rto.information.india.common.DividerDecoration;
import rto.information.india.database.VehicleDatabase;
import rto.information.india.model.VehicleDetail;
import vahan.VahanServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VehicleActivityTest {
    private static final String NOT_FOUND = "Sorry!!! There is no any detail found for your vehicle in our server.";
    private static VahanServer vahan;

    @BeforeClass
    public static void startVahan() throws IOException {
        // Port 0 lets the system pick a free port, which port() then reports. false gives normal
        // answers rather than maintenance.
        vahan = new VahanServer(0, Paths.get("stubs/vahan/vehicles.csv"), false);
        System.setProperty("vahan.server", "http://127.0.0.1:" + vahan.port());
    }

    @AfterClass
    public static void stopVahan() {
        vahan.stop();
        // Cleared so later test classes do not reach a stopped server.
        System.clearProperty("vahan.server");
    }

    static VehicleActivity open(String vehicleNumber) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, VehicleActivity.class);
        intent.putExtra(context.getString(R.string.param_vehicle_no), vehicleNumber);
        return Robolectric.buildActivity(VehicleActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the answer, looked up or read from the history, is shown. */
    static void waitForAnswer(VehicleActivity activity) throws InterruptedException {
        // Up to 200 tries, each sleeping 20 ms of real time for background work and advancing the
        // looper 100 ms so posted results run. That is at most about 4 s of real waiting, after
        // which it returns silently.
        for (int tries = 0; tries < 200 && activity.progressBar.getVisibility() == View.VISIBLE; tries++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String status(VehicleActivity activity) {
        // Asserting visibility first makes a hidden status fail the test instead of returning
        // stale text.
        assertEquals(View.VISIBLE, activity.statusText.getVisibility());
        return activity.statusText.getText().toString();
    }

    private static String row(RecyclerView list, int position, int viewId) {
        // getChildAt counts laid-out children, so position matches the adapter position only while
        // the list is at its top.
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    /**
     * A stored row with only the maker set, and no network, must still give 12 rows from the
     * database, with NA for the missing owner.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void storedNumberShowsItsTwelveRowsWithoutTheNetwork() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("vehicleNumber", "DL3CAB9");
        values.put("maker", "TATA MOTORS / NEXON");
        new VehicleDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("table_history", null, values);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        VehicleActivity activity = open("DL3CAB9");
        waitForAnswer(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Owner Name", row(list, 0, R.id.tvKey));
        assertEquals("NA", row(list, 0, R.id.tvValue));
        assertEquals("TATA MOTORS / NEXON", row(list, 1, R.id.tvValue));
        assertEquals("DL3CAB9", ((TextView) activity.findViewById(R.id.tvVehicleNo)).getText().toString());
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        int itemHeight = ((VehicleAdapter) list.getAdapter()).itemHeight;
        // The adapter is expected to give each row one fifth of the list's height plus one. For
        // example, a 1000 px list gives 201 px rows.
        assertEquals(list.getHeight() / 5 + 1, itemHeight);
        assertEquals(itemHeight, list.getChildAt(0).getHeight());
        assertTrue(list.getItemDecorationAt(0) instanceof DividerDecoration);
        // The divider's bottom offset leaves a gap, so row 1 starts below row 0's bottom.
        assertTrue(list.getChildAt(1).getTop() > list.getChildAt(0).getBottom());
    }

    @Test
    public void tappingARowOpensVehicleActivityWithNoNumberWhichClosesItself() throws InterruptedException {
        VehicleActivity activity = open("MH12AB1234");
        waitForAnswer(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertFalse(tapped.hasExtra(activity.getString(R.string.param_vehicle_no)));
        // An intent without the number extra is expected to make the new activity finish during
        // setup.
        assertTrue(Robolectric.buildActivity(VehicleActivity.class, tapped).setup().get().isFinishing());
    }

    @Test
    public void withoutNetworkAnUnknownNumberShowsTheNoInternetMessage() {
        // A number absent from the history, with no network, is expected to show the no-internet
        // message at once, without waiting.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        VehicleActivity activity = open("MH12AB1234");
        assertEquals(activity.getString(R.string.msg_no_internet), status(activity));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void lookupFetchesShowsAndSavesANewNumber() throws InterruptedException {
        VehicleActivity activity = open("MH12AB1234");
        waitForAnswer(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("ASHA DESHMUKH", row(list, 0, R.id.tvValue));
        assertEquals("MARUTI SUZUKI INDIA LTD / SWIFT VXI", row(list, 1, R.id.tvValue));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        VehicleDatabase database = new VehicleDatabase(activity);
        List<VehicleDetail> recent = database.getRecentVehicles();
        assertEquals("MH12AB1234", recent.get(0).getVehicleNumber());
        assertEquals("ASHA DESHMUKH", recent.get(0).getOwner_name());
        // Stored details keep a fixed order, checked here at indexes 6, 9, 10 and 11.
        List<VehicleDetail> stored = database.getVehicleDetails("MH12AB1234");
        assertEquals("PUNE, Maharashtra", stored.get(6).getValue());
        assertEquals("02-Apr-2027", stored.get(9).getValue());
        assertEquals("13-Mar-2031", stored.get(10).getValue());
        assertEquals("10 years 9 months", stored.get(11).getValue());
    }

    @Test
    public void lookupErrorsAreShownInTheStatusText() throws IOException, InterruptedException {
        VehicleActivity unknown = open("MH12ZZ9999");
        waitForAnswer(unknown);
        assertEquals(NOT_FOUND, status(unknown));
        // An unknown number must save nothing, and getVehicleDetails is expected to give null
        // rather than an empty list.
        assertNull(new VehicleDatabase(unknown).getVehicleDetails("MH12ZZ9999"));

        VehicleActivity unparsable = open("HELLO");
        waitForAnswer(unparsable);
        // A number that does not fit the expected form is expected to show an exception message
        // beginning with this begin/end text.
        assertTrue(status(unparsable).startsWith("begin -1, end -1"));

        // A second server in maintenance mode answers every request with 503. The property points
        // at it only inside try, and finally restores the first server for the other tests.
        VahanServer maintenance = new VahanServer(0, Paths.get("stubs/vahan/vehicles.csv"), true);
        System.setProperty("vahan.server", "http://127.0.0.1:" + maintenance.port());
        try {
            VehicleActivity down = open("MH12AB1234");
            waitForAnswer(down);
            assertEquals("Vahan server is under maintenance. Please try again after some time", status(down));
        } finally {
            maintenance.stop();
            System.setProperty("vahan.server", "http://127.0.0.1:" + vahan.port());
        }
    }
}
