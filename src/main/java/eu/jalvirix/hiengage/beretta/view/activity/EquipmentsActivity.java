/*
 * Shows one card per equipment category and, when a card is tapped, fetches that category's
 * configuration before opening the equipment list for it. onCreate runs in a fixed order: the
 * layout is inflated, views are bound, click listeners are attached, the screen view is tracked,
 * the swipe layout is turned into a plain loading spinner and the card labels are filled. Each
 * fetch runs through EquipmentRepo with a callback. A successful fetch stores its result in
 * RuntimeStorageManager and then starts the prepared intent. An auth error asks the Session to log
 * out, and a server or network error shows a snackbar while the user stays on this screen.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;

import okhttp3.Call;

public class EquipmentsActivity extends AbstractDrawerActivity {

    /**
     * Anchor for the error snackbars shown by the fetch callbacks.
     */
    CoordinatorLayout coordinatorLayout;

    TextView toolbarTitle;

    RelativeLayout settingsParent;

    /**
     * Used only as a progress indicator: the pull gesture is disabled except while a configuration
     * request is running.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The card fields are bound in findViewsByIds and are read by setupCards to reach the title
     * and icon views inside each card.
     */
    View shotgunCard;

    View cartucceCard;

    View shoesCard;

    View giletCard;

    View headphonesCard;

    View wearablesCard;

    View glassesCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment);
        // Must come before setupCards and setupSwipeRefresh, which dereference the fields bound
        // here.
        findViewsByIds();

        setViewsListeners();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.EQUIPMENT_HOME);
        setupSwipeRefresh();

        toolbarTitle.setText(getString(R.string.equipment));
        // Fills the card labels only; the click behaviour was already attached by
        // setViewsListeners.
        setupCards();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume, not just on creation, so it is also invisible after returning
        // from the list screen.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Looks each card up by id again instead of using the bound fields; both refer to the same
     * views.
     */
    private void setViewsListeners() {
        findViewById(R.id.shotGunCard).setOnClickListener(view -> onClickShotGunCard());
        findViewById(R.id.cartucceCard).setOnClickListener(view -> onClickcartucceCard());
        findViewById(R.id.shoesCard).setOnClickListener(view -> onClickshoesCard());
        findViewById(R.id.glassesCard).setOnClickListener(view -> onClickglassesCard());
        findViewById(R.id.wearablesCard).setOnClickListener(view -> onClickwearablesCard());
        findViewById(R.id.giletCard).setOnClickListener(view -> onClickgiletCard());
        findViewById(R.id.headphonesCard).setOnClickListener(view -> onClickheadphoneCard());
    }

    /**
     * The type is passed two ways: its name goes into the intent extra for the next screen, and
     * the enum value selects what to fetch. The extra key is a literal repeated in every handler,
     * so renaming it means editing all of them.
     */
    void onClickShotGunCard() {
        Intent intent = new Intent(this, EquipmentListActivity.class);
        intent.putExtra("EXTRA_EQUIPMENT_TYPE", EquipmentType.RIFLE.getName());
        getConfigurationsAndStartActivity(EquipmentType.RIFLE, intent);
    }

    void onClickcartucceCard() {
        Intent intent = new Intent(this, EquipmentListActivity.class);
        intent.putExtra("EXTRA_EQUIPMENT_TYPE", EquipmentType.AMMO.getName());
        getConfigurationsAndStartActivity(EquipmentType.AMMO, intent);
    }

    void onClickshoesCard() {
        Intent intent = new Intent(this, EquipmentListActivity.class);
        intent.putExtra("EXTRA_EQUIPMENT_TYPE", EquipmentType.SHOES.getName());
        getConfigurationsAndStartActivity(EquipmentType.SHOES, intent);
    }

    void onClickglassesCard() {
        Intent intent = new Intent(this, EquipmentListActivity.class);
        intent.putExtra("EXTRA_EQUIPMENT_TYPE", EquipmentType.GLASSES.getName());
        getConfigurationsAndStartActivity(EquipmentType.GLASSES, intent);
    }

    void onClickwearablesCard() {
        Intent intent = new Intent(this, EquipmentListActivity.class);
        intent.putExtra("EXTRA_EQUIPMENT_TYPE", EquipmentType.WEARABLE.getName());
        getConfigurationsAndStartActivity(EquipmentType.WEARABLE, intent);
    }

    void onClickgiletCard() {
        Intent intent = new Intent(this, EquipmentListActivity.class);
        intent.putExtra("EXTRA_EQUIPMENT_TYPE", EquipmentType.GILET.getName());
        getConfigurationsAndStartActivity(EquipmentType.GILET, intent);
    }

    /**
     * Unlike the other cards, this one starts the list screen at once: no configuration is fetched
     * or stored and no spinner is shown.
     */
    void onClickheadphoneCard() {
        Intent intent = new Intent(this, EquipmentListActivity.class);
        intent.putExtra("EXTRA_EQUIPMENT_TYPE", EquipmentType.EAR.getName());
        startActivity(intent);
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        shotgunCard = findViewById(R.id.shotGunCard);
        cartucceCard = findViewById(R.id.cartucceCard);
        giletCard = findViewById(R.id.giletCard);
        glassesCard = findViewById(R.id.glassesCard);
        shoesCard = findViewById(R.id.shoesCard);
        headphonesCard = findViewById(R.id.headphonesCard);
        wearablesCard = findViewById(R.id.wearablesCard);
    }

    private void setupSwipeRefresh() {
        // Disabling the layout blocks the pull-to-refresh gesture, since this screen has nothing
        // to refresh by pulling.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void setRefreshing(boolean refreshing) {
        // Posted to the UI thread so the repository callbacks can call this whatever thread they
        // run on. Enabled and refreshing are always switched together, so the spinner is only
        // possible during a request.
        runOnUiThread(() -> {
            swipeRefreshLayout.setEnabled(refreshing);
            swipeRefreshLayout.setRefreshing(refreshing);
        });
    }


    /**
     * Groups the two text views found inside one card; it is created and used only within
     * setupCards.
     */
    static class IncludedLayout {
        TextView titleTextView;
        TextView iconTextView;
    }

    private void setupCards() {
        IncludedLayout shotgun = new IncludedLayout();
        IncludedLayout cartucce = new IncludedLayout();
        IncludedLayout shoes = new IncludedLayout();
        IncludedLayout headphones = new IncludedLayout();
        IncludedLayout gilet = new IncludedLayout();
        IncludedLayout wearables = new IncludedLayout();
        IncludedLayout glasses = new IncludedLayout();

        // Each card includes the same layout, so the shared ids titleTextView and iconTextView are
        // looked up inside that card's view rather than in the whole activity.
        shotgun.titleTextView = shotgunCard.findViewById(R.id.titleTextView);
        shotgun.iconTextView = shotgunCard.findViewById(R.id.iconTextView);

        shoes.titleTextView = shoesCard.findViewById(R.id.titleTextView);
        shoes.iconTextView = shoesCard.findViewById(R.id.iconTextView);

        gilet.titleTextView = giletCard.findViewById(R.id.titleTextView);
        gilet.iconTextView = giletCard.findViewById(R.id.iconTextView);

        headphones.titleTextView = headphonesCard.findViewById(R.id.titleTextView);
        headphones.iconTextView = headphonesCard.findViewById(R.id.iconTextView);

        cartucce.titleTextView = cartucceCard.findViewById(R.id.titleTextView);
        cartucce.iconTextView = cartucceCard.findViewById(R.id.iconTextView);

        wearables.titleTextView = wearablesCard.findViewById(R.id.titleTextView);
        wearables.iconTextView = wearablesCard.findViewById(R.id.iconTextView);

        glasses.titleTextView = glassesCard.findViewById(R.id.titleTextView);
        glasses.iconTextView = glassesCard.findViewById(R.id.iconTextView);


        shotgun.titleTextView.setText(getString(R.string.my_shot_gun));
        shoes.titleTextView.setText(getString(R.string.my_shoes));
        gilet.titleTextView.setText(getString(R.string.my_gilet));
        headphones.titleTextView.setText(getString(R.string.my_headphones));
        cartucce.titleTextView.setText(getString(R.string.my_cartucce));
        wearables.titleTextView.setText(getString(R.string.my_wearables));
        glasses.titleTextView.setText(getString(R.string.my_glasses));

        // The icon shows the first character of the title; a title "Abc" gives "A". An empty title
        // string would make substring(0,1) throw.
        shotgun.iconTextView.setText(getString(R.string.my_shot_gun).substring(0,1));
        shoes.iconTextView.setText(getString(R.string.my_shoes).substring(0,1));
        gilet.iconTextView.setText(getString(R.string.my_gilet).substring(0,1));
        headphones.iconTextView.setText(getString(R.string.my_headphones).substring(0,1));
        cartucce.iconTextView.setText(getString(R.string.my_cartucce).substring(0,1));
        wearables.iconTextView.setText(getString(R.string.my_wearables).substring(0,1));
        glasses.iconTextView.setText(getString(R.string.my_glasses).substring(0,1));

    }

    /**
     * Shows the spinner, then requests the configurations for the type. Every callback path turns
     * the spinner off first. The next screen is started only from onResponse, so a failed request
     * never opens it.
     */
    private void getConfigurationsAndStartActivity(EquipmentType type,
                                                   Intent newActivityIntent) {
        setRefreshing(true);
        EquipmentRepo.getInstance(this).getEquipmentConfigurationsByType(
                type,
                new BerettaApi.ResponseCallback<EquipmentConfigurationResponseModel.EquipmentConfiguration>() {
                    @Override
                    public void onResponse(Call call, EquipmentConfigurationResponseModel.EquipmentConfiguration response) {
                        setRefreshing(false);
                        // A null response still opens the list screen; only the storing of the
                        // configuration is skipped.
                        if (response != null) {
                            RuntimeStorageManager.getInstance().addEquipmentConfiguration(type, response);
                        }
                        startActivity(newActivityIntent);
                    }

                    @Override
                    public void onAuthError(Call call) {
                        setRefreshing(false);
                        // No navigation happens here; leaving the screen is left to the Session's
                        // logout request.
                        Session.getInstance(EquipmentsActivity.this).requestLogout(EquipmentsActivity.this);
                    }

                    @Override
                    public void onError(Call call) {
                        setRefreshing(false);
                        // Server errors and network errors differ only in the message shown.
                        SnackBarHelper.show(EquipmentsActivity.this, coordinatorLayout, getString(R.string.error_server));
                    }

                    @Override
                    public void onNetworkError(Call call) {
                        setRefreshing(false);
                        SnackBarHelper.show(EquipmentsActivity.this, coordinatorLayout, getString(R.string.error_internet));
                    }
                });
    }

}
