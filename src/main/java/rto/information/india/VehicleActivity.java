/*
 * Shows the registration details for one vehicle number passed in the launch intent. It first
 * tries the local VehicleDatabase; if that has no rows and a network is available, it starts
 * VehicleFetchTask. The task loads a form page from the Vahan server, posts the number back with
 * the session cookies and view-state token, and scrapes the returned table into VehicleDetail
 * rows. It also records the vehicle in the history table. Back on the main thread, the task's
 * result array drives either showResults or resetToInputState followed by setStatusText. The task
 * reaches the activity only through a weak reference, so a destroyed activity simply drops the
 * result.
 */
package rto.information.india;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rto.information.india.adapter.VehicleAdapter;
import rto.information.india.common.DividerDecoration;
import rto.information.india.database.VehicleDatabase;
import rto.information.india.model.VehicleDetail;

public class VehicleActivity extends AppCompatActivity {
    private TextView vehicleNumberText;
    TextView statusText;
    private FrameLayout rootLayout;
    FrameLayout progressContainer;
    ProgressBar progressBar;
    private String vehicleNumber;
    private RecyclerView recyclerView;

    private VehicleAdapter adapter;
    /**
     * The fetch task reads this helper from its background thread, through the activity reference,
     * to write history rows.
     */
    private VehicleDatabase dbHelper;

    /**
     * Show the result view
     */

    final void showResults(List<VehicleDetail> results) {
        // The adapter is built at once, but all view work is deferred by one second on the main
        // thread. This gives the RecyclerView time to be laid out, so its visible size can be
        // measured.
        adapter = new VehicleAdapter(results);
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Rect recyclerViewRect = new Rect();
                recyclerView.getGlobalVisibleRect(recyclerViewRect);
                // The visible height is split into five rows plus one pixel. A visible height of
                // 1000 px gives 201 px items, so about five rows fill the screen.
                int itemHeight = (recyclerViewRect.height() / 5) + 1;
                adapter.itemHeight = itemHeight;
                recyclerView.setAdapter(adapter);
                vehicleNumberText.setText(vehicleNumber);

                progressContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);

                // RESULT_OK is set for both cached and freshly fetched results, once they are on
                // screen.
                setResult(Activity.RESULT_OK);
            }
        }, 1000);

    }

    final void setStatusText(String status) {
        statusText.setText(status);
    }

    /**
     * Keeps the overlay visible but swaps the spinner for the status text. Every caller follows
     * this with setStatusText to fill in the message.
     */
    final void resetToInputState() {
        vehicleNumberText.setText(vehicleNumber);
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);

        dbHelper = new VehicleDatabase(this);

        rootLayout = findViewById(R.id.rootView);
        progressContainer = findViewById(R.id.flProgress);
        recyclerView = findViewById(R.id.recycler_view);

        vehicleNumberText = findViewById(R.id.tvVehicleNo);
        statusText = findViewById(R.id.tvStatus);

        progressBar = findViewById(R.id.progressBar);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this));

        // The screen starts in the loading state: overlay and spinner shown, status hidden.
        progressContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra(getString(R.string.param_vehicle_no))) {
                vehicleNumber = intent.getStringExtra(getString(R.string.param_vehicle_no));
                // The local database is checked first. Any stored rows for this number are shown
                // without touching the network.
                List<VehicleDetail> vehicleDetails = dbHelper.getVehicleDetails(vehicleNumber);
                if (vehicleDetails != null && vehicleDetails.size() > 0) {
                    showResults(vehicleDetails);
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    boolean isConnected = false;
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // A network that is still connecting also counts as connected here.
                    isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());

                    if (isConnected) {
                        // The task holds only a weak reference, so a closed activity is not kept
                        // alive by the background request.
                        new VehicleFetchTask(VehicleActivity.this).execute(vehicleNumber);
                    } else {
                        resetToInputState();
                        setStatusText(getString(R.string.msg_no_internet));
                    }
                }
            } else {
                resetToInputState();
                // With no vehicle number in the intent there is nothing to look up, so the
                // activity leaves through normal back handling.
                onBackPressed();
            }
        } else {
            resetToInputState();
            onBackPressed();
        }
    }

    /**
     * Static nested class, so the task carries no implicit reference to the activity. It reaches
     * the activity only through activityRef.
     */
    private static final class VehicleFetchTask extends AsyncTask<String, Void, Object[]> {

        private WeakReference<VehicleActivity> activityRef = null;

        VehicleFetchTask(VehicleActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final Object[] doInBackground(String... params) {
            return fetchVehicleDetails(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final void onPostExecute(Object[] result) {
            // If the activity has been collected, the result is discarded.
            VehicleActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            if (result != null) {
                try {
                    // Result layout: [0] is a status (0 success, 4 server or request error, 5 not
                    // found), [1] a message, and [2] the detail list, set only on success. A bad
                    // cast lands in the catch below and shows the exception message.
                    int status = (int) result[0];
                    String msg = (String) result[1];
                    if (status == 0) {
                        List<VehicleDetail> results = (List<VehicleDetail>) result[2];
                        if (results != null && results.size() > 0) {
                            activity.showResults(results);
                        } else {
                            activity.resetToInputState();
                            activity.setStatusText("Sorry!!! There is no any detail found for your vehicle in our server.");
                        }

                    } else {
                        activity.resetToInputState();
                        activity.setStatusText(msg);
                    }
                } catch (Exception e) {
                    activity.resetToInputState();
                    activity.setStatusText(e.getMessage());
                }
            } else {
                // A null result comes from fetchVehicleDetails when the activity reference had
                // already been cleared.
                activity.resetToInputState();
                activity.setStatusText("Sorry!!! There is no any detail found for your vehicle in our server.");
            }
        }

        /**
         * Fetch the details of the vehicle
         *
         */
        private Object[] fetchVehicleDetails(String... param) {

            VehicleActivity activity = this.activityRef.get();
            Object[] response = null;
            if (activity == null) {
                return response;
            }
            try {
                // The array is created before any network work, so the outer catch can always fill
                // in status 4.
                response = new Object[3];
                String vehicleNumberWithoutHyphens = param[0];
                String reg_no1 = "";
                String reg_no2 = "";


                int state_codeLenght = 2;
                int district_codeLenght = 2;

                /*Split the number into the part before the trailing digits and the trailing digits*/
                String patternStr = "(\\w{" + state_codeLenght + "})(\\d{" + district_codeLenght + "})(\\D*?)(\\d{1,4})";
                // Example: "MH12AB1234" splits into groups MH, 12, AB and 1234. \w also accepts
                // digits in the first two places.
                Pattern pattern = Pattern.compile(patternStr);
                Matcher matcher = pattern.matcher(vehicleNumberWithoutHyphens);
                // matches() needs the whole input to fit the pattern. Otherwise reg_no1 and
                // reg_no2 stay empty and are still posted as empty fields.
                boolean matchFound = matcher.matches();

                if (matchFound) {

                    String replace = "$1$2$3-$4";

                    // For "MH12AB1234" this gives "MH12AB-1234". Splitting on the hyphen then
                    // yields reg_no1 "MH12AB" and reg_no2 "1234".
                    String afterRegEx = matcher.replaceFirst(replace);

                    String[] str2 = afterRegEx.split("-");

                    reg_no1 = str2[0];
                    reg_no2 = str2[1];

                }

                // The host can be overridden with the "vahan.server" system property; otherwise
                // the default host is used.
                String rtoUrl = System.getProperty("vahan.server", "https://parivahan.gov.in") + "/rcdlstatus/?pur_cd=102";

                // This GET opens a server session that the later POST depends on, through its
                // cookies, view-state token and generated button id. ignoreHttpErrors makes error
                // statuses come back as a response instead of an exception.
                Connection.Response resp = Jsoup.connect(rtoUrl).ignoreContentType(true).ignoreHttpErrors(true).followRedirects(true).method(Connection.Method.GET).execute();
                int code = resp.statusCode();
                // Statuses above 500 stop here with status 4. Every other status goes on to
                // parsing.
                if (code > 500) {
                    response[0] = 4;
                    response[1] = "Vahan server is under maintenance. Please try again after some time";
                    return response;
                }
                Map<String, String> cookies = resp.cookies();
                Document doc = Jsoup.parse(resp.body());
                // JSF view state token that has to be posted back with the form
                Element viewStateEle = doc.getElementById("j_id1:javax.faces.ViewState:0");

                // If the page has no view-state element, this throws, and the outer catch reports
                // status 4 with the exception's message.
                String VIEWSTATE = viewStateEle.attr("value");

                // id of the first button inside the generated "form_rcdl:j_idt..." elements
                Elements generatedElements = doc.getElementsByAttributeValueStarting("id", "form_rcdl:j_idt");
                // The first button among elements whose id starts with "form_rcdl:j_idt" is taken.
                // Its id is sent both as the ajax source and as a form field of its own.
                String postBtnid = generatedElements.select("button").get(0).attr("id").trim();

                String vahanUrl = System.getProperty("vahan.server", "https://parivahan.gov.in") + "/rcdlstatus/vahan/rcDlHome.xhtml";
                // The POST imitates the form's own partial ajax submit, reusing the GET's cookies
                // and URL as referrer. The two registration parts go in the tf_reg_no1 and
                // tf_reg_no2 fields.
                Connection.Response vahanResp = Jsoup.connect(vahanUrl).ignoreContentType(true)
                        .ignoreHttpErrors(true)
                        .method(Connection.Method.POST)
                        .cookies(cookies)
                        .referrer(rtoUrl)
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .header("Host", "parivahan.gov.in")
                        .header("Accept", "application/xml, text/xml, */*; q=0.01")
                        .header("Accept-Language", "en-US,en;q=0.5")
                        .header("Accept-Encoding", "gzip, deflate, br")
                        .header("X-Requested-With", "XMLHttpRequest")
                        .header("Faces-Request", "partial/ajax")
                        .header("Origin", "https://parivahan.gov.in")
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/64.0.3282.140 Safari/537.36")
                        .data("javax.faces.partial.ajax", "true")
                        .data("javax.faces.source", postBtnid)
                        .data("javax.faces.partial.execute", "@all")
                        .data("javax.faces.partial.render", "form_rcdl:pnl_show form_rcdl:pg_show form_rcdl:rcdl_pnl")
                        .data(postBtnid, postBtnid)
                        .data("form_rcdl", "form_rcdl")
                        .data("form_rcdl:tf_reg_no1", reg_no1)
                        .data("form_rcdl:tf_reg_no2", reg_no2)
                        .data("javax.faces.ViewState", VIEWSTATE)
                        .execute();

                String info = vahanResp.body();
                // The server's "does not exist" text ends the lookup with status 5, before any
                // table parsing.
                if (info.contains("Registration No. does not exist!!!")) {
                    response[0] = 5;
                    response[1] = "Sorry!!! There is no any detail found for your vehicle in our server.";
                    return response;
                }

                String Output = "<!DOCTYPE html><html><body>";
                // Everything from the first "<table" up to, but not including, the last "</table>"
                // is cut out and wrapped in a minimal HTML page. Jsoup's lenient parser then
                // closes the open tags.
                int table_start = info.indexOf("<table");
                int table_end = info.lastIndexOf("</table>");
                String data = info.substring(table_start, table_end);
                Output += data + "</body></html>";
                Document doc2 = Jsoup.parse(Output);

                // 62 is the length of the opening div tag searched for, so the text starts right
                // after it; without that div the authority stays empty and shows as NA.
                int rto_div = info.indexOf("<div class=\"font-bold top-space bottom-space text-capitalize\">");
                int rto_start = rto_div + 62;
                int rto_end = rto_div < 0 ? rto_start : info.indexOf("</div>", rto_start);

                // With rto_end equal to rto_start, the substring is empty and later becomes "NA".
                String rto_f = info.substring(rto_start, rto_end);
                String rto = rto_f.replaceAll("Registering Authority:", "").trim();

                Elements tables = doc2.select("table");
                Element table = tables.isEmpty() ? null : tables.get(0);
                if (table != null) {
                    // Values are read by fixed row and cell positions in the first table. If a row
                    // or cell is missing, an exception is thrown and the outer catch turns it into
                    // status 4.
                    String date_of_reg = table.select("tr").get(0).select("td").get(3).text();
                    String chasis_no = table.select("tr").get(1).select("td").get(1).text();
                    String engine_no = table.select("tr").get(1).select("td").get(3).text();
                    String owner_name = table.select("tr").get(2).select("td").get(1).text();
                    String vh_class = table.select("tr").get(3).select("td").get(1).text();
                    String fuel_type = table.select("tr").get(3).select("td").get(3).text().trim();
                    String maker = table.select("tr").get(4).select("td").get(1).text();
                    String insurance_upto = table.select("tr").get(5).select("td").get(3).text();
                    String fit_upto = table.select("tr").get(5).select("td").get(1).text();
                    String vehicle_Age = table.select("tr").get(6).select("td").get(1).text();
                    // Ten label/value rows are shown. Vehicle age is read but only stored in the
                    // history record, not displayed.
                    List<VehicleDetail> results = new ArrayList<>();

                    results.add(new VehicleDetail("Owner Name", valueOrNa(owner_name)));
                    results.add(new VehicleDetail("Maker & Model", valueOrNa(maker)));
                    results.add(new VehicleDetail("Vehicle Type", valueOrNa(vh_class)));
                    results.add(new VehicleDetail("Fuel Type", valueOrNa(fuel_type)));
                    results.add(new VehicleDetail("Engine No.", valueOrNa(engine_no)));
                    results.add(new VehicleDetail("Chassis No.", valueOrNa(chasis_no)));
                    results.add(new VehicleDetail("RTO (City, State)", valueOrNa(rto)));
                    results.add(new VehicleDetail("Registration Date", valueOrNa(date_of_reg)));
                    results.add(new VehicleDetail("Insurance Expiry Date", valueOrNa(insurance_upto)));
                    results.add(new VehicleDetail("Vehicle Fit Upto", valueOrNa(fit_upto)));

                    // This is the full record for the history table. The vehicle number is the raw
                    // input, not the split form.
                    VehicleDetail mn = new VehicleDetail();

                    mn.setVehicleNumber(valueOrNa(param[0]));
                    mn.setOwner_name(valueOrNa(owner_name));
                    mn.setMaker(valueOrNa(maker));
                    mn.setVh_class(valueOrNa(vh_class));
                    mn.setFuel_type(valueOrNa(fuel_type));
                    mn.setEngine_no(valueOrNa(engine_no));
                    mn.setChasis_no(valueOrNa(chasis_no));
                    mn.setRto(valueOrNa(rto));
                    mn.setReg_date(valueOrNa(date_of_reg));
                    mn.setInsurance_upto(valueOrNa(insurance_upto));
                    mn.setFit_upto(valueOrNa(fit_upto));
                    mn.setVehicle_age(valueOrNa(vehicle_Age));

                    VehicleDatabase dbHelper = activity.dbHelper;

                    try {
                        boolean hasHistory = false;
                        String vehicleNumber = mn.getVehicleNumber();
                        // The readable handle is closed after the lookup, and a writable one is
                        // opened for the write that follows.
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        String selectQuery = String.format("select %s from %s WHERE %s = ?;", "vehicleNumber", "table_history", "vehicleNumber");
                        Cursor cursor = db.rawQuery(selectQuery, new String[]{vehicleNumber});
                        Log.e("IndiaRTO", "checkVehicleExistsInHistory: " + selectQuery);
                        // The cursor and database are closed on both branches; only hasHistory
                        // differs.
                        if (cursor != null && cursor.getCount() > 0) {
                            hasHistory = true;
                            VehicleDatabase.closeCursor(cursor);
                            db.close();
                        } else {
                            VehicleDatabase.closeCursor(cursor);
                            db.close();
                        }

                        SQLiteDatabase database = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        // An existing history row only gets is_recent set back to "Y". Its other
                        // stored columns keep their earlier values.
                        if (hasHistory) {
                            values.put("is_recent", "Y");
                            database.update("table_history", values, "vehicleNumber" + " =?", new String[]{mn.getVehicleNumber()});
                        } else {
                            values.put("vehicleNumber", mn.getVehicleNumber());
                            values.put("owner_name", mn.getOwner_name());
                            values.put("city", mn.getRto());
                            values.put("vehicle_class", mn.getVh_class());
                            values.put("maker", mn.getMaker());
                            values.put("engine_no", mn.getEngine_no());
                            values.put("chassis_no", mn.getChasis_no());
                            values.put("fuel_type", mn.getFuel_type());

                            // The exp_date column holds the fitness-upto date.
                            values.put("exp_date", mn.getFit_upto());
                            values.put("registration_date", mn.getReg_date());
                            // State is never set on this object, so that column gets null.
                            values.put("state", mn.getState());
                            values.put("insurance_upto", mn.getInsurance_upto());
                            values.put("age", mn.getVehicle_age());
                            values.put("is_saved", "N");
                            values.put("is_recent", "Y");
                            // A new row starts as recent ("Y") and not saved ("N").
                            database.insert("table_history", "null", values);
                        }

                        database.close();

                    } catch (Exception e) {
                        // Database failures are only printed. Status 0 and the results are still
                        // returned below.
                        e.printStackTrace();
                    }


                    // Success is reported once the table was parsed, whether or not the history
                    // write worked.
                    response[0] = 0;
                    response[1] = "Retrieved successfully";
                    response[2] = results;
                } else {
                    response[0] = 5;
                    response[1] = "Sorry!!! There is no any detail found for your vehicle in our server.";
                }

            } catch (Exception e) {

                // The exception's localized message becomes the status text shown to the user. It
                // can be null.
                String errMsg = e.getLocalizedMessage();

                response[0] = 4;
                response[1] = errMsg;
            }
            return response;
        }

        /**
         * Returns the value, or "NA" when it is null or empty.
         */
        private static String valueOrNa(String value) {
            // Null or empty strings become "NA"; any other value, even whitespace, is returned
            // unchanged.
            return (value == null || value.length() <= 0) ? "NA" : value;
        }
    }
}
