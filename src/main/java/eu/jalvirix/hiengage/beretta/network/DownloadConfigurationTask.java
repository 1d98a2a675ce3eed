/*
 * An AsyncTask that loads all startup configuration in the background, in a fixed sequence. It
 * fetches ammo, glasses with their lens details, rifles, the series configuration and the issue
 * types, and stores them in the RuntimeStorageManager singleton. It then copies permission and
 * profile values into Session and updates the store locator. The first exception stops the
 * remaining steps, and the callback is told on the main thread whether every step completed.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.content.Context;
import android.os.AsyncTask;

import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Glasses;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.storelocator.StoreLocatorUpdater;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.LinkedList;
import java.util.List;

public class DownloadConfigurationTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private ConfigurationCallback callback;

    public DownloadConfigurationTask(Context ctx, ConfigurationCallback callback) {
        this.context = ctx;
        this.callback = callback;
    }

    private void doInBackgroundAmmosHelper() throws Exception {
        BerettaAPI ba = BerettaAPI.getInstance(context);
        RuntimeStorageManager rsm = RuntimeStorageManager.getInstance();

        //AMMO
        List<ShootingEquipment> ammos = ba.getEquipmentsByTypeSync(EquipmentType.AMMO);

        // An empty or null list is skipped, so storage keeps whatever ammo it already held. The
        // copy into a LinkedList means storage does not keep the API's own list instance.
        if(ammos != null && ammos.size() != 0)
            rsm.addEquipments(EquipmentType.AMMO, new LinkedList<ShootingEquipment>(ammos));
    }

    private void doInBackgroundGlassesHelper() throws Exception {
        BerettaAPI ba = BerettaAPI.getInstance(context);

        RuntimeStorageManager rsm = RuntimeStorageManager.getInstance();

        //GLASSES
        List<ShootingEquipment> glasses = ba.getEquipmentsByTypeSync(EquipmentType.GLASSES);
        if(glasses != null && glasses.size() != 0) {
            rsm.addEquipments(EquipmentType.GLASSES, new LinkedList<ShootingEquipment>(glasses));
            // Makes one extra detail request per pair of glasses. The result is cast to Glasses,
            // so a detail of another type throws and the whole task reports failure.
            for(ShootingEquipment g : glasses) {
                ShootingEquipment g1 = ba.getEquipmentDetailSync(g.getId(), EquipmentType.GLASSES);
                if(g1 != null && ((Glasses)g1).getEquipmentCustomLens() != null) {
                    // Lenses are stored keyed by the glasses' id, and only for glasses whose
                    // detail includes a custom lens.
                    rsm.addLens(g.getId(), ((Glasses) g1).getEquipmentCustomLens());
                }
            }
        }
    }

    private void doInBackgroundRiflesHelper() throws Exception {
        BerettaAPI ba = BerettaAPI.getInstance(context);
        RuntimeStorageManager rsm = RuntimeStorageManager.getInstance();

        //RIFLE
        List<ShootingEquipment> rifles = ba.getEquipmentsByTypeSync(EquipmentType.RIFLE);
        if(rifles != null && rifles.size() != 0) {
            rsm.addEquipments(EquipmentType.RIFLE, new LinkedList<ShootingEquipment>(rifles));
        }
    }

    private void doInBackgroundConfigurationHelper() throws Exception {
        BerettaAPI ba = BerettaAPI.getInstance(context);
        RuntimeStorageManager rsm = RuntimeStorageManager.getInstance();


        SerieConfigurationModel.Configuration conf = ba.getSerieConfigurationSync();
        // A null configuration leaves the previously stored one in place.
        if(conf != null)
            rsm.setSerieConfiguration(conf);
    }

    private void doInBackgroundIssueTypesHelper() throws Exception {
        BerettaAPI ba = BerettaAPI.getInstance(context);
        RuntimeStorageManager rsm = RuntimeStorageManager.getInstance();


        List<SerieConfigurationModel.IssueOptions> msg = ba.getIssueConfigurationSync();
        // As with equipment, a copy is stored; a null result leaves the stored issue types
        // unchanged.
        if (msg != null)
            rsm.setIssueConfiguration(new LinkedList<>(msg));
    }

    private void doInBackgroundPermissionsHelper() throws Exception {
        BerettaAPI ba = BerettaAPI.getInstance(context);
        // perms and perms.getPermissions() are dereferenced without checks, so a null there
        // becomes an exception that makes the task report an error. The fields checked below are
        // written to Session only when present.
        PermissionResponseModel perms = ba.getPermissionsSync();

        if(perms.getPermissions().getTrainer() != null)
            Session.getInstance(context).setTrainer(perms.getPermissions().getTrainer());
        if(perms.getInfo() != null && perms.getInfo().getShot_count() != null)
            Session.getInstance(context).setShotCount(perms.getInfo().getShot_count());

        if(perms.getSettings() != null && perms.getSettings().getSend_email_report() != null)
            Session.getInstance(context).setSendReport(perms.getSettings().getSend_email_report());

        if(perms.getInfo() != null && perms.getInfo().getDisplay_name() != null)
            Session.getInstance(context).setDisplayName(perms.getInfo().getDisplay_name());
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The call order is fixed. An exception in any step skips the steps after it, but data
        // already stored by earlier steps remains in storage.
        try {
            doInBackgroundAmmosHelper();
            doInBackgroundGlassesHelper();
            doInBackgroundRiflesHelper();
            doInBackgroundConfigurationHelper();
            doInBackgroundIssueTypesHelper();
            doInBackgroundPermissionsHelper();
            StoreLocatorUpdater.update(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        // Runs on the main thread after doInBackground. A null callback means the result is
        // discarded.
        if(callback != null)
            if(successful)  callback.onConfigurationLoaded();
            else            callback.onConfigurationError();
    }

    public interface ConfigurationCallback {

        void onConfigurationLoaded();
        void onConfigurationError();

    }

}
