/*
 * Base DialogFragment for the scheme-briefing dialogs. It keeps the context, schema locations and
 * top-missed list given to the constructor, applies the SimpleAlertDialog style in onCreate,
 * stretches the window to full width on every resume and disposes the shared disposable on stop.
 * Subclasses store their pending request in that field and use isTopLost to flag configurations
 * that match a top-missed entry.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.schemeBriefing;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TopMissedResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.Configuration;

import io.reactivex.disposables.Disposable;

import java.util.List;

public abstract class BaseSchemeBriefingDialog extends DialogFragment {

    public final String TAG = "BaseSchemeBriefingDialog";
    protected Context context;
    protected SchemaLocationsResponseModel schemaLocationsData;
    protected List<TopMissedResponseModel> topMissed;
    protected Disposable disposable;

    public BaseSchemeBriefingDialog(Context context,
                                    SchemaLocationsResponseModel schemaLocationsData,
                                    List<TopMissedResponseModel> topMissed) {
        this.context = context;
        this.schemaLocationsData = schemaLocationsData;
        this.topMissed = topMissed;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.SimpleAlertDialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Done here rather than in onCreate because the dialog window exists only once the dialog
        // has been created; the height still wraps the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Returns true at the first entry whose degree, type, height and length all equal the
     * configuration's degrees, direction, height and length. A null field on the configuration
     * never matches, and an empty list gives false.
     */
    protected static boolean isTopLost(Configuration configuration, List<TopMissedResponseModel> topMissedList) {
        for (TopMissedResponseModel topMissed : topMissedList) {
            if (configuration.degrees != null && configuration.degrees.equals(topMissed.getDegree()) &&
                    configuration.direction != null && configuration.direction.equals(topMissed.getType()) &&
                    configuration.height != null && configuration.height.equals(topMissed.getHeight()) &&
                    configuration.length != null && configuration.length.equals(topMissed.getLength())) {
                return true;
            }
        }

        return false;
    }

    public interface EditShotConfigurationDialogUtils {
        void updateShotInfoView(Integer selectedScheme, Integer selectedPlatform, Integer selectedPercentage);
    }
}
