package rto.information.india.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import rto.information.india.R;
import rto.information.india.VehicleActivity;
import rto.information.india.adapter.RecentVehicleAdapter;
import rto.information.india.database.VehicleDatabase;

/**
 * The vehicle details screen: a search field for a number and the recent searches from the
 * history, each of which opens its details again.
 */
public class RecentFragment extends Fragment {
    /**
     * onActivityResult checks this code to tell the result of a search from other results.
     */
    private static final int REQUEST_VEHICLE = 1;

    private EditText vehicleNumberText;
    private RecyclerView recyclerView;
    private VehicleDatabase dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // Recreated with each view, so the history is opened against the current activity.
        dbHelper = new VehicleDatabase(getActivity());
        vehicleNumberText = view.findViewById(R.id.etVehicleNo);
        recyclerView = view.findViewById(R.id.rvRecent);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VehicleActivity's number pattern expects no spaces or hyphens, e.g. "mh 12-ab 1234"
                // is searched as "MH12AB1234".
                searchVehicle(vehicleNumberText.getText().toString().replaceAll("[\\s-]", "").toUpperCase());
            }
        });

        // The history is read whenever the view is created, so coming back to this screen shows
        // new searches.
        showRecentVehicles();
        return view;
    }

    private void showRecentVehicles() {
        // A new adapter each time, so the list always shows the whole history as read now.
        recyclerView.setAdapter(new RecentVehicleAdapter(dbHelper.getRecentVehicles(), this));
    }

    /**
     * Public because RecentVehicleAdapter is given this fragment; in the tests a tapped row
     * arrives here with its stored number unchanged.
     */
    public void searchVehicle(String vehicleNumber) {
        Intent intent = new Intent(getActivity(), VehicleActivity.class);
        intent.putExtra(getString(R.string.param_vehicle_no), vehicleNumber);
        // Started from the fragment, so the result comes to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_VEHICLE);
    }

    /**
     * VehicleActivity answers RESULT_OK once it has shown a result, which may have added a search
     * to the history.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED, as from pressing back, leaves the list as it is.
        if (requestCode == REQUEST_VEHICLE && resultCode == Activity.RESULT_OK) {
            showRecentVehicles();
        }
    }
}
