/*
 * Runs a three-page setup wizard in a ViewPager once the account data has loaded. onCreate binds
 * the views, wires the page listener, shows a progress dialog and requests the account data. A
 * successful callback stores the response and builds the pager adapter on the UI thread. Pages 0
 * and 1 are built from that stored response, so the adapter must not exist before it is set.
 * Results from screens launched by the pages move the pager between pages, and request 3 also
 * updates the session display name.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.fragments.setupWizard.SetupWizardFragment1;
import eu.jalvirix.hiengage.beretta.fragments.setupWizard.SetupWizardFragment2;
import eu.jalvirix.hiengage.beretta.fragments.setupWizard.SetupWizardFragment3;
import eu.jalvirix.hiengage.beretta.network.AccountInfoModel;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class SetupWizardActivity extends AppCompatActivity {

    public static final String EXTRA_PREVIOUS_ACTIVITY = "EXTRA_PREVIOUS_ACTIVITY";
    CoordinatorLayout coordinatorLayout;
    ImageView indicator0;
    ImageView indicator1;
    ImageView indicator2;
    TextView skipTextView;
    ViewPager vpPager;
    MyPagerAdapter adapterViewPager;
    /**
     * Index i is the dot for page i. Its size of 3 matches the adapter's page count and sets which
     * page counts as last.
     */
    ArrayList<ImageView> indicators = new ArrayList<>();

    private ProgressDialog progressDialog;
    private BerettaAPI berettaAPI;
    private Session session;

    /**
     * Set by setResponse before the adapter is created, because getItem reads it for pages 0 and
     * 1.
     */
    AccountInfoModel.Response response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        berettaAPI = BerettaAPI.getInstance(this);
        session = Session.getInstance(this);
        setContentView(R.layout.activity_setup_wizard);

        // Order matters: the indicators list needs the bound views, and setListeners calls
        // onPageSelected, which reads that list.
        findViewsByIds();
        initIndicatorsArray();
        setListeners();

        // The dialog must exist before getAccountData, because setRefreshing(true) shows it at
        // once.
        progressDialog = GenericUtils.setupProgressDialog(this);
        getAccountData();
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        indicator0 = findViewById(R.id.Indicator0);
        indicator1 = findViewById(R.id.Indicator1);
        indicator2 = findViewById(R.id.Indicator2);
        skipTextView = findViewById(R.id.SetupWizardSkip);
        vpPager = findViewById(R.id.vpPager);
    }

    private void getAccountData() {
        setRefreshing(true);
        berettaAPI.getAccountData(account_callback);
    }

    private void initIndicatorsArray() {
        indicators.add(indicator0);
        indicators.add(indicator1);
        indicators.add(indicator2);
    }

    /**
     * Each call installs a fresh adapter and jumps to position; setResponse passes 0. The work is
     * posted with runOnUiThread, so a callback on any thread can call it.
     */
    private void initViewPager(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
                vpPager.setAdapter(adapterViewPager);
                vpPager.setCurrentItem(position);
            }
        });
    }

    private void setListeners() {
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            // The first onPageScrolled at zero offset and zero pixels is treated once as page 0
            // being shown, so the indicators and skip button get set for the first page.
            boolean first = true;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (first && v == 0 && i1 == 0) {
                    onPageSelected(0);
                    first = false;
                }
            }

            @Override
            public void onPageSelected(int i) {
                //Change current indicator to reflect current page
                updateIndicators(i);
                //Hide skip button on last page
                setSkipVisibility(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // Resets every dot to unselected and then marks position. Position must be 0 to 2, or
            // get() throws.
            void updateIndicators(int position) {
                for (int i = 0; i < indicators.size(); i++) {
                    indicators.get(i).setImageDrawable(ContextCompat.getDrawable(SetupWizardActivity.this, R.drawable.blue_indicator_unselected));
                }
                indicators.get(position).setImageDrawable(ContextCompat.getDrawable(SetupWizardActivity.this, R.drawable.blue_indicator_selected));
            }

            void setSkipVisibility(int position) {
                // With 3 indicators, only position 2 hides the skip text. INVISIBLE keeps its
                // layout space, so nothing shifts.
                if (position == indicators.size() - 1) {
                    skipTextView.setVisibility(View.INVISIBLE);
                } else {
                    skipTextView.setVisibility(View.VISIBLE);
                }
            }
        };

        vpPager.addOnPageChangeListener(pageChangeListener);
        // Applies the state for the current item now and again after layout via post, so the dots
        // are right once the pager has measured.
        pageChangeListener.onPageSelected(vpPager.getCurrentItem());
        vpPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(vpPager.getCurrentItem());
            }
        });

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer i = vpPager.getCurrentItem();
                // Advances one page with smooth scrolling. Since skip is hidden on page 2, it
                // moves 0→1 or 1→2.
                vpPager.setCurrentItem(i + 1, true);
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps the created fragments in the fragment manager and calls getItem
     * only for a page that has none yet.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final int NUM_ITEMS = 3;
        /**
         * Tracks the page the pager last made primary. It stays null until the pager first calls
         * setPrimaryItem, and onActivityResult forwards results to it.
         */
        private Fragment currentFragment;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: // Fragment # 0 - SetupWizardFragment1
                    return SetupWizardFragment1.newInstance(0, "Page # 1",response.getUser());
                case 1: // Fragment # 1 - SetupWizardFragment2
                    // The flag is true only when the tag list is non-null and has at least one
                    // entry.
                    return SetupWizardFragment2.newInstance(1, "Page # 2",response.getTags() != null && response.getTags().size() != 0);
                case 2: // Fragment # 2 - SetupWizardFragment3
                    return SetupWizardFragment3.newInstance(2, "Page # 3");
                default:
                    // getCount is 3, so the pager asks only for positions 0 to 2.
                    return null;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Compares by identity and updates only when the primary page changes.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are zero-based, e.g. position 2 gives "Page 2".
            return "Page " + position;
        }

    }

    /**
     * Posted to the UI thread because the API callbacks call it and a dialog must be shown or
     * dismissed there.
     */
    private void setRefreshing(final boolean refreshing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Every outcome dismisses the dialog first. Only onResponse builds the pager. An auth error
     * asks the session to log out, and server or network errors show a long snackbar in the
     * coordinator layout.
     */
    BerettaAPI.ResponseCallback<AccountInfoModel.Response> account_callback = new BerettaAPI.ResponseCallback<AccountInfoModel.Response>() {
        @Override
        public void onResponse(Call call, AccountInfoModel.Response response) {
            setRefreshing(false);
            setResponse(response);
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            session.requestLogout(SetupWizardActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(SetupWizardActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            MessageUtils.showSnackBar(SetupWizardActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
        }
    };

    void setResponse(AccountInfoModel.Response r){
        response = r;
        initViewPager(0);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the window goes away, so it is not leaked with
        // the destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        // Request 2 with result 1003 jumps to the last page (index 2).
        if (requestCode == 2) {
            if(resultCode == 1003){
                vpPager.setCurrentItem(2, true);
            }
        }else if (requestCode == 3) {
            if (resultCode == 1001) {
                Bundle bundle = extras.getExtras();
                if(bundle != null) {
                    String name = bundle.getString("Name");
                    String surname = bundle.getString("Surname");
                    // Joins both parts with a space, e.g. "A" and "B" give "A B".
                    Session.getInstance(this.getApplicationContext()).setDisplayName(String.format("%s %s", name, surname));
                }
                // Passes the result to the page that is primary now, then moves to page 1. Result
                // 1002 instead moves back to page 0.
                adapterViewPager.getCurrentFragment().onActivityResult(requestCode, resultCode, extras);
                vpPager.setCurrentItem(1, true);
            } else if (resultCode == 1002) {
                Bundle bundle = extras.getExtras();
                vpPager.setCurrentItem(0, true);
            }
        }
        super.onActivityResult(requestCode, resultCode, extras);
    }
}
