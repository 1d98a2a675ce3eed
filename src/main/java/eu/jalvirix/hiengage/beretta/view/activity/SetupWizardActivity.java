/*
 * Runs a three-page setup wizard. onCreate finds the views, fills the indicator list and attaches
 * the page listener, then fetches account data through UserAccountRepo. A successful callback
 * stores the response and only then builds the pager adapter, because the adapter's pages read
 * that response. The page listener keeps the dot indicators and the skip label in step with the
 * visible page. onActivityResult moves between pages by request and result code and forwards one
 * result to the fragment the adapter tracks as primary.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.AccountInfoModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.fragment.setupWizard.SetupWizardFragment1;
import eu.jalvirix.hiengage.beretta.view.fragment.setupWizard.SetupWizardFragment2;
import eu.jalvirix.hiengage.beretta.view.fragment.setupWizard.SetupWizardFragment3;

import java.util.ArrayList;

import okhttp3.Call;

public class SetupWizardActivity extends AppCompatActivity {
    public static final String EXTRA_PREVIOUS_ACTIVITY = "EXTRA_PREVIOUS_ACTIVITY";
    CoordinatorLayout coordinatorLayout;
    ViewPager vpPager;
    ImageView indicator0, indicator1, indicator2;
    TextView skipTextView;
    MyPagerAdapter adapterViewPager;

    /**
     * Index i holds the dot for page i, so updateIndicators and setSkipVisibility depend on it
     * having one entry per page, three here to match NUM_ITEMS.
     */
    ArrayList<ImageView> indicators = new ArrayList<>();
    /**
     * Stays null until the account callback succeeds; getItem dereferences it, which is why the
     * adapter is only created in setResponse.
     */
    AccountInfoModel.Response response;

    private ProgressDialog progressDialog;

    private UserAccountRepo userAccountRepo;
    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userAccountRepo = UserAccountRepo.getInstance(this);
        session = Session.getInstance(this);

        setContentView(R.layout.activity_setup_wizard);
        findViewsByIds();
        // Must run after findViewsByIds so the list holds the found views, and before
        // setListeners, whose immediate onPageSelected call indexes into this list.
        initIndicatorsArray();
        setListeners();

        // setup progress dialog (spinner)
        progressDialog = GenericUtils.setupProgressDialog(this);

        // Only a successful response reaches initViewPager; the error branches show a snackbar and
        // leave the pager without an adapter.
        getAccountData();


    }

    /**
     * Each call replaces the adapter and returns the pager to the first page.
     */
    void setResponse(AccountInfoModel.Response response) {
        this.response = response;
        initViewPager(0);
    }

    /**
     * Find views by id
     */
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
        userAccountRepo.getAccountData(account_callback);
    }


    /**
     * Every branch hides the spinner first; setRefreshing goes through runOnUiThread, so the
     * callback's thread does not matter for the dialog.
     */
    BerettaApi.ResponseCallback<AccountInfoModel.Response> account_callback = new BerettaApi.ResponseCallback<AccountInfoModel.Response>() {
        @Override
        public void onResponse(Call call, AccountInfoModel.Response data) {
            setRefreshing(false);
            setResponse(data);
        }

        @Override
        public void onAuthError(Call call) {
            setRefreshing(false);
            session.requestLogout(SetupWizardActivity.this);
        }

        @Override
        public void onError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(SetupWizardActivity.this, coordinatorLayout, getString(R.string.error_server));
        }

        @Override
        public void onNetworkError(Call call) {
            setRefreshing(false);
            SnackBarHelper.show(SetupWizardActivity.this, coordinatorLayout, getString(R.string.error_internet));
        }
    };

    /**
     * Initialize the indicator array
     */
    private void initIndicatorsArray() {
        indicators.add(indicator0);
        indicators.add(indicator1);
        indicators.add(indicator2);
    }

    /**
     * Initialize the ViewPager and the adapter associated
     */
    private void initViewPager(int page) {
        // runOnUiThread runs the block at once on the UI thread or posts it there otherwise, so
        // views are only touched on the UI thread even when the response arrives elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
                vpPager.setAdapter(adapterViewPager);
                vpPager.setCurrentItem(page);
            }
        });
    }

    /**
     * Set listener for view paginator
     */
    private void setListeners() {
        // take care of the indicator while paginating


        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            // The first scroll event with zero offset and zero pixel offset is treated as the
            // initial layout and marks page 0 as selected; clearing the flag stops later settled
            // scrolls from repeating it.
            boolean first = true;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (first && v == 0 && i1 == 0) {
                    onPageSelected(0);
                    first = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                setSkipVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // All dots are reset to unselected before the chosen one is marked; a position outside
            // 0 to 2 makes indicators.get throw.
            void updateIndicators(int position) {
                for (int i = 0; i < indicators.size(); i++) {
                    indicators.get(i).setImageDrawable(ContextCompat.getDrawable(SetupWizardActivity.this, R.drawable.blue_indicator_unselected));
                }

                ImageView selectedIndicator = indicators.get(position);
                selectedIndicator.setImageDrawable(ContextCompat.getDrawable(SetupWizardActivity.this, R.drawable.blue_indicator_selected));
            }

            void setSkipVisibility(int position) {
                // With three indicators only position 2 satisfies 2 == 3 - 1, so skip is hidden on
                // the last page and shown on pages 0 and 1.
                if (position == indicators.size() - 1) {
                    skipTextView.setVisibility(TextView.INVISIBLE);
                } else {
                    skipTextView.setVisibility(TextView.VISIBLE);
                }
            }
        };

        vpPager.addOnPageChangeListener(listener);
        // Applied once now and again after the pager has been attached and laid out through post,
        // so the dots and skip label match the current item in both states.
        listener.onPageSelected(vpPager.getCurrentItem());
        vpPager.post(new Runnable() {
            @Override
            public void run() {
                listener.onPageSelected(vpPager.getCurrentItem());
            }
        });

        // take care of skip clicks
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip advances one page with a smooth scroll; since skip is hidden on the last
                // page, this is not reached from there through the label.
                Integer currentItem = vpPager.getCurrentItem();
                vpPager.setCurrentItem(currentItem + 1, true);
            }
        });
    }


    /**
     * Show or hide the progress dialog
     *
     * @param refreshing true to show the dialog
     */
    private void setRefreshing(boolean refreshing) {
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

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        // Request 2 with result 1003 jumps to the third page (index 2); request 3 with result 1001
        // goes to index 1 and with 1002 back to index 0.
        if (requestCode == 2) {
            if (resultCode == 1003) {
                vpPager.setCurrentItem(2, true);
            }
        } else if (requestCode == 3) {
            if (resultCode == 1001) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String name = bundle.getString("Name");
                    String surname = bundle.getString("Surname");
                    Session session = Session.getInstance(getApplicationContext());
                    // String.format writes each part with %s, so "Ann" and "Lee" give "Ann Lee",
                    // and a missing extra appears as the text "null".
                    session.setDisplayName(String.format("%s %s", name, surname));
                }
                // The fragment is the one last made primary in setPrimaryItem; this relies on the
                // adapter having been created by a successful account fetch.
                adapterViewPager.getCurrentFragment().onActivityResult(requestCode, resultCode, intent);
                vpPager.setCurrentItem(1, true);
            } else if (resultCode == 1002) {
                intent.getExtras();
                vpPager.setCurrentItem(0, true);
            }
        }
        // super runs after the pager has already been moved.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * An adapter that is used to manage fragments, in particular there are 3 fragment:
     * <ul>
     * <li>{@link SetupWizardFragment1}</li>
     * <li>{@link SetupWizardFragment2}</li>
     * <li>{@link SetupWizardFragment3}</li>
     * </ul>
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must agree with the cases in getItem and with the number of indicator views.
         */
        private final int NUM_ITEMS = 3;
        /**
         * Null until the ViewPager first calls setPrimaryItem.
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
            // Page 0 receives the account's user; page 1 receives true only when the tag list is
            // non-null and non-empty, so an empty list gives false.
            switch (position) {
                case 0:
                    return SetupWizardFragment1.newInstance(0, "Page # 1", response.getUser());
                case 1:
                    return SetupWizardFragment2.newInstance(1, "Page # 2", !(response.getTags() == null || response.getTags().size() == 0));
                case 2:
                    return SetupWizardFragment3.newInstance(2, "Page # 3");
                default:
                    return null;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The reference changes only when the ViewPager passes a different object than the one
            // already held.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        // Returns the page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are zero-based, so position 0 gives "Page 0", unlike the "Page # 1" text
            // passed to the first fragment.
            return "Page " + position;
        }

    }
}
