/*
 * Shows series bars in pages of PAGE_SIZE targets, with back and forward buttons that step the
 * paged adapter and refresh a "Targets a-b of n" header. setData sets the adapter's page count and
 * shows the pager only when paging is on and the data exceeds one page. The grid image is always
 * unknown_code.
 */
package eu.jalvirix.hiengage.beretta.ui.chart.series.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.series.PagedSeriesBarsAdapter;
import eu.jalvirix.hiengage.beretta.models.series.SeriesBarsData;

import java.util.List;

public class PagedSeriesBarChart extends BaseSeriesBarChart {

    /**
     * Must match the adapter's page size, since the header derives bar ranges from currentPage
     * times this value.
     */
    int PAGE_SIZE = 25;
    boolean isPagingEnabled;
    LinearLayout pagerContainer;
    TextView pagerPageBackButton, pagerText;
    TextView pagerPageForwardButton;

    public PagedSeriesBarChart(LinearLayout root) {
        this(root, true);
    }

    public PagedSeriesBarChart(LinearLayout root, boolean isPagingEnabled) {
        super(root);
        pagerContainer = root.findViewById(R.id.pagerContainer);
        pagerPageBackButton = root.findViewById(R.id.pagerPageBackButton);
        pagerText = root.findViewById(R.id.pagerText);
        pagerPageForwardButton = root.findViewById(R.id.pagerPageForwardButton);
        this.isPagingEnabled = isPagingEnabled;
        adapter = new PagedSeriesBarsAdapter(barChart);
        // Needs the button views looked up above; a layout without them would fail here.
        setListeners();
    }

    public void showPager() {
        pagerContainer.setVisibility(View.VISIBLE);
    }

    public void hidePager() {
        pagerContainer.setVisibility(View.GONE);
    }

    private void setListeners() {
        pagerPageBackButton.setOnClickListener(v -> previousPage());

        pagerPageForwardButton.setOnClickListener(v -> nextPage());
    }

    /**
     * The adapter changes the page first so the header below reads the new currentPage.
     */
    public void nextPage() {
        ((PagedSeriesBarsAdapter) adapter).changePage(1);
        updatePagerHeader();
    }

    public void previousPage() {
        ((PagedSeriesBarsAdapter) adapter).changePage(-1);
        updatePagerHeader();
    }

    void updatePagerHeader() {
        // Uses the adapter's shot count, not the size last passed to setData.
        int totalShots = adapter.getNumberOfShots();
        int firstBar = ((PagedSeriesBarsAdapter) adapter).currentPage * PAGE_SIZE + 1;
        int lastBar = firstBar + PAGE_SIZE - 1;
        // Clips the last page: with 60 shots on page 2, firstBar is 51 and 75 becomes 60.
        lastBar = lastBar > totalShots ? totalShots : lastBar;
        pagerText.setText("Targets " + firstBar + "-" + lastBar + " of " + totalShots);
        pagerPageBackButton.setEnabled(!((PagedSeriesBarsAdapter) adapter).isFirstPage());
        pagerPageForwardButton.setEnabled(!((PagedSeriesBarsAdapter) adapter).isLastPage());
    }

    @Override
    public void setData(List<SeriesBarsData> seriesData, Integer specialtyModeId, boolean animate) {
        super.setData(seriesData, specialtyModeId, animate);
        // Null data keeps the previous page count and pager visibility.
        if (seriesData == null) {
            return;
        }
        ((PagedSeriesBarsAdapter) adapter).totalPages = ((seriesData.size() - 1) / PAGE_SIZE + 1);
        // Exactly 25 entries fit one page, so the pager stays hidden.
        if (isPagingEnabled && seriesData.size() > PAGE_SIZE) {
            showPager();
            updatePagerHeader();
        } else {
            hidePager();
        }
    }


    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer specialtyModeId) {
        return ContextCompat.getDrawable(context, R.drawable.unknown_code);
    }

    @Override
    public void setSelected(Integer shotNumber) {

    }
}
