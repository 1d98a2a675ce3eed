/*
 * Binds one scheme row through ShotAnalysisTableAdapter and checks each platform cell's text and
 * background. The row is bound the way a RecyclerView would do it: create a holder against a
 * throwaway parent, then bind position 0. Each cell's background is identified by the drawable
 * resource it was loaded from. The five rates are picked to sit on or next to the band edges.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.SchemaPlatformsRates;
import eu.jalvirix.hiengage.beretta.model.data.SchemaPlatformsRates.PlatformRate;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;

/**
 * Shot analysis table: a scheme row binds its five platform hit rates into plate_schema_row and
 * colours each cell by rate band (under 75 red, under 88 yellow, else green; no rate grey, no platform blank).
 */
@RunWith(RobolectricTestRunner.class)
public class ShotAnalysisTableAdapterTest {

    @Test
    public void bindsRatesIntoColouredCells() {
        Context context = ApplicationProvider.getApplicationContext();
        // Gson builds the location from JSON. Only schemaName shows up in the bound row, as its
        // title; tavs is left empty.
        SchemaLocationsResponseModel.SchemaLocation location = new Gson().fromJson(
                "{\"schema\":7,\"schemaKey\":\"7\",\"schemaName\":\"Scheme 7\",\"tavs\":[]}",
                SchemaLocationsResponseModel.SchemaLocation.class);
        List<SchemaPlatformsRates> rows = new ArrayList<>();
        // Rates 74 and 75 sit on either side of the red/yellow edge, and 88 sits exactly on the
        // yellow/green edge. A null rate with true gives the grey "-" cell, and false gives the
        // blank white cell.
        rows.add(new SchemaPlatformsRates(location, new PlatformRate(74, true), new PlatformRate(75, true),
                new PlatformRate(88, true), new PlatformRate(null, true), new PlatformRate(90, false)));

        ShotAnalysisTableAdapter adapter = new ShotAnalysisTableAdapter(rows, SpecialtyType.TRAP);
        // The FrameLayout only serves as the parent for inflation, and 0 is the view type.
        ShotAnalysisTableAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);

        assertEquals("Scheme 7", holder.schemaText.getText().toString());
        assertEquals(View.VISIBLE, holder.schemaInfoButton.getVisibility());
        assertCell(holder.platformRate1, "74%", R.drawable.table_border_red);
        assertCell(holder.platformRate2, "75%", R.drawable.table_border_yellow);
        assertCell(holder.platformRate3, "88%", R.drawable.table_border_green);
        assertCell(holder.platformRate4, "-", R.drawable.table_border_gray);
        assertCell(holder.platformRate5, "", R.drawable.table_border_white);
    }

    private static void assertCell(TextView cell, String text, int background) {
        assertEquals(text, cell.getText().toString());
        // getCreatedFromResId gives the id of the drawable resource the background came from, so
        // the check names which drawable was set rather than its colour.
        assertEquals(background, shadowOf(cell.getBackground()).getCreatedFromResId());
    }
}
