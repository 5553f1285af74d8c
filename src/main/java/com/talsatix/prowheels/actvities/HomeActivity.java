/*
 * Fills the drawer with one row per TITLES entry. A row click closes the drawer and passes the row
 * index to displayView, which swaps that screen's fragment into container_body and sets the
 * toolbar title from the same index. The Logout row instead removes the stored user name and
 * password and returns to LoginActivity. Fragments can also switch screens through updateFragment,
 * which takes the index as a decimal string.
 */
package com.talsatix.prowheels.actvities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.adapters.NavigationDrawerAdapter;
import com.talsatix.prowheels.fragments.AppointmentFragment;
import com.talsatix.prowheels.fragments.BookingHistoryFragment;
import com.talsatix.prowheels.fragments.HomeFragment_GridView;
import com.talsatix.prowheels.fragments.WalletFragment;
import com.talsatix.prowheels.interfaces.FragmentChange;
import com.talsatix.prowheels.models.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in screen: a toolbar, the drawer menu and the fragment of the chosen row.
 */
public class HomeActivity extends AppCompatActivity implements FragmentChange {

    /** In the order NavigationDrawerAdapter picks its icons by. */
    static final String[] TITLES = {"Home", "Appointment", "Wallet", "Advice", "Rate",
            "Booking History", "Support", "Logout"};

    SharedPreferences sharedPreferences;
    DrawerLayout drawerLayout;
    TextView toolbarTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ui);

        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The built-in title is hidden because toolbar_title shows the screen name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is also added as a drawer listener, so its icon follows the drawer as it
        // slides.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Draws the drawer icon to match the drawer's current open or closed state.
        toggle.syncState();

        List<NavDrawerItem> items = new ArrayList<>();
        for (String title : TITLES) {
            items.add(new NavDrawerItem(title));
        }
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(this, items);
        adapter.setClickListener(new NavigationDrawerAdapter.ClickListener() {
            @Override
            public void onClick(int position) {
                drawerLayout.closeDrawer(GravityCompat.START);
                displayView(position);
            }
        });
        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(adapter);

        // Runs only on first creation; after a recreation the fragment manager brings back the
        // fragment that was showing.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    /**
     * Shows the screen of a drawer row. Advice, Rate and Support have no screen.
     */
    void displayView(int position) {
        // Positions 3, 4 and 6, and any number outside 0 to 7, match no case, leave this null and
        // change nothing.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment_GridView();
                break;
            case 1:
                fragment = new AppointmentFragment();
                break;
            case 2:
                fragment = new WalletFragment();
                break;
            case 5:
                fragment = new BookingHistoryFragment();
                break;
            case 7:
                // Logout removes only UserName_Key and Password_Key; MobileNo_Key and carRegNo_Key
                // stay stored.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("UserName_Key");
                editor.remove("Password_Key");
                editor.commit();
                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                finish();
                // Returns early so the fragment step below is skipped after finish().
                return;
        }
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
            // The title comes from TITLES by the same index, so the case numbers above must follow
            // TITLES order: 5 gives "Booking History".
            toolbarTitle.setText(TITLES[position]);
        }
    }

    @Override
    public void updateFragment(String fragmentName) {
        // fragmentName must be an index written in decimal, such as "2" for Wallet; any other text
        // makes parseInt throw NumberFormatException.
        displayView(Integer.parseInt(fragmentName));
    }
}
