/*
 * Read-only dialog that shows two titles above a vertical, divided list of the given tav location
 * entries, with a single close button. The constructor only stores its inputs. The view hooks
 * later look up the views in the inflated layout, fill in the titles and bind the list to an
 * adapter.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotAnalisys;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.view.adapter.SchemaLocationAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.BaseCustomViewDialog;

import java.util.LinkedList;

public class SchemaLocationDialog extends BaseCustomViewDialog {

    String specialtyTitle;
    String schemaTitle;
    /**
     * Passed unchanged to the adapter at the end of setupViews.
     */
    LinkedList<SchemaLocationsResponseModel.TavInfo> tavLocationsData;

    RecyclerView schemaLocationsRecyclerView;
    TextView specialtyTitleTextView;
    TextView schemaTitleTextView;

    public SchemaLocationDialog(Context context, String specialtyTitle, String schemaTitle, LinkedList<SchemaLocationsResponseModel.TavInfo> tavLocationsData) {
        super(context);

        this.specialtyTitle = specialtyTitle;
        this.schemaTitle = schemaTitle;
        this.tavLocationsData = tavLocationsData;
    }

    @Override
    protected void findViewsByIds() {
        // These ids must exist in dialog_show_schema_location, the layout returned by
        // getDialogViewToInflate. Otherwise a lookup gives null and the setText calls in
        // setupViews throw.
        schemaLocationsRecyclerView = dialogView.findViewById(R.id.schemaLocationsRecyclerView);
        specialtyTitleTextView = dialogView.findViewById(R.id.specialtyTitleTextView);
        schemaTitleTextView = dialogView.findViewById(R.id.schemaTitleTextView);
    }

    @Override
    protected void setupViews() {
        specialtyTitleTextView.setText(specialtyTitle);
        schemaTitleTextView.setText(schemaTitle);

        // A vertical, non-reversed layout, whose orientation is reused for the divider below.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        schemaLocationsRecyclerView.setLayoutManager(manager);

        LinkedList<SchemaLocationsResponseModel.TavInfo> data = new LinkedList<>();

        // The adapter starts on an empty list and gets the real data only after it is attached,
        // through updateData at the end of this method.
        SchemaLocationAdapter adapter = new SchemaLocationAdapter(data);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(schemaLocationsRecyclerView.getContext(),
                manager.getOrientation());
        // If this drawable cannot be loaded, the decoration keeps its default divider instead of
        // receiving null.
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.schema_location_divider);

        if (divider != null) {
            dividerItemDecoration.setDrawable(divider);
        }

        schemaLocationsRecyclerView.addItemDecoration(dividerItemDecoration);

        schemaLocationsRecyclerView.setAdapter(adapter);

        adapter.updateData(tavLocationsData);
    }

    @Override
    protected void initButtons() {
        // Defines the only button: closing just dismisses the dialog and passes no result back.
        setButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.button_close),
                (dialog, which) -> dialog.dismiss()
        );
    }

    @Override
    protected void setupButtonsAndListeners() {
        // Sets the same close button again, so whichever of the two hooks runs, the dialog ends
        // with one close button that dismisses it.
        setButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.button_close),
                (dialog, which) -> dialog.dismiss()
        );
    }

    @Override
    protected int getDialogViewToInflate() {
        // Supplies the layout whose ids findViewsByIds looks up.
        return R.layout.dialog_show_schema_location;
    }
}
