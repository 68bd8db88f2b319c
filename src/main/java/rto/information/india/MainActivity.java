/*
 * Shows the app's main screen: a toolbar and a navigation drawer whose menu choices either swap a
 * fragment into the content area or launch another action. Drawer selections arrive in
 * onNavigationItemSelected and are all handled by navigateToItem, which onCreate also calls once
 * to show the vehicle-details fragment first. The back key is layered: an open drawer is closed
 * first, and only with the drawer shut does an exit confirmation dialog appear. Confirming that
 * dialog goes through superOnBackPressed, so the framework's default back handling runs instead of
 * this class's override.
 */
package rto.information.india;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import rto.information.india.common.ExitDialog;
import rto.information.india.fragment.AboutUsFragment;
import rto.information.india.fragment.RecentFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Confirming exit dismisses the dialog and then runs the framework's default back handling
     * through superOnBackPressed. Calling the overridden onBackPressed here would show the dialog
     * again.
     */
    DialogInterface.OnClickListener exitConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            superOnBackPressed();
        }
    };
    /**
     * Cancelling only dismisses the dialog, and the activity stays open.
     */
    DialogInterface.OnClickListener cancelExitListener = new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning true marks the tapped drawer item as handled and selected.
        navigateToItem(menuItem.getItemId());
        return true;
    }

    private void navigateToItem(int menuItemId) {

        // The fragment stays null for licence, share and suggestion, so only vehicle details and
        // about us replace the content area.
        Fragment fragment = null;
        if (menuItemId == R.id.nav_vehicle_details) {
            fragment = new RecentFragment();

        } else if (menuItemId == R.id.nav_about_us) {
            fragment = new AboutUsFragment();

        } else if (menuItemId == R.id.nav_licence_details) {
            // Returning here skips the drawer-closing step at the end, so the drawer stays open
            // behind the toast.
            Toast.makeText(this,"Coming Soon!",Toast.LENGTH_SHORT).show();
            return;

        } else if (menuItemId == R.id.nav_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The package name is appended straight after the share text resource, with no
            // separator added.
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s%s", getString(R.string.text_share), getPackageName()));
            shareIntent.setType("text/plain");
            startActivity(shareIntent);

        } else if (menuItemId == R.id.nav_suggestion) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            // The store intent starts only if some installed app can handle a market: URI.
            // Otherwise the tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }

        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The transaction is not added to the back stack, so the back key never steps back
            // through earlier fragments. It falls through to the drawer and exit logic in
            // onBackPressed.
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }

        // The drawer is closed for every path except the licence toast, including share and
        // suggestion.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Runs the framework's default back handling and bypasses the override below. The exit-confirm
     * listener relies on this.
     */
    final void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The first back press with an open drawer only closes the drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            ExitDialog.showExitConfirmation(this, exitConfirmListener, cancelExitListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up first, before the layout is inflated and views are looked up.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        setSupportActionBar(toolbar);

        // The toggle links the drawer to the toolbar's navigation icon. syncState is called after
        // the listener is registered so the icon matches the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Adding menu icon to Toolbar
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Loads the vehicle-details fragment on every onCreate, including when the activity is
        // recreated.
        navigateToItem(R.id.nav_vehicle_details);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here, and no action is taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
