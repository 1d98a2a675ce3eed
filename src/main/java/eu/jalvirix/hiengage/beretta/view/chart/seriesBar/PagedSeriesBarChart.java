/*
 * Shows series bars 25 targets per page: setData sets the page count on the paged adapter and
 * shows or hides the pager bar, the back and forward buttons move the adapter's current page, and
 * each move refreshes the header text and button states from the adapter.
 */
package eu.jalvirix.hiengage.beretta.view.chart.seriesBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.series.SeriesBarsData;
import eu.jalvirix.hiengage.beretta.view.adapter.series.PagedSeriesBarsAdapter;

import java.util.List;

public class PagedSeriesBarChart extends BaseSeriesBarChart {

    /**
     * Used both for the page count handed to the adapter and for the target range in the header.
     */
    int PAGE_SIZE = 25;
    LinearLayout pagerContainer;
    TextView pagerPageBackButton;
    TextView pagerText;
    TextView pagerPageForwardButton;
    boolean isPagingEnabled;

    public PagedSeriesBarChart(LinearLayout mainView) {
        this(mainView, true);
    }

    public PagedSeriesBarChart(LinearLayout mainView, boolean pagingEnabled) {
        super(mainView);
        pagerContainer = mainView.findViewById(R.id.pagerContainer);
        pagerPageBackButton = mainView.findViewById(R.id.pagerPageBackButton);
        pagerText = mainView.findViewById(R.id.pagerText);
        pagerPageForwardButton = mainView.findViewById(R.id.pagerPageForwardButton);
        isPagingEnabled = pagingEnabled;
        // Pager views are looked up before setListeners, which attaches click handlers to the
        // buttons; the base adapter is replaced here.
        adapter = new PagedSeriesBarsAdapter(barChart);
        setListeners();
    }


    public void showPager() {
        pagerContainer.setVisibility(View.VISIBLE);
    }

    public void hidePager() {
        pagerContainer.setVisibility(View.GONE);
    }

    private void setListeners() {
        pagerPageBackButton.setOnClickListener(o -> previousPage());
        pagerPageForwardButton.setOnClickListener(o -> nextPage());
    }

    public void nextPage() {
        ((PagedSeriesBarsAdapter) adapter).changePage(1);
        updatePagerHeader();
    }

    public void previousPage() {
        ((PagedSeriesBarsAdapter) adapter).changePage(-1);
        updatePagerHeader();
    }


    void updatePagerHeader() {
        int totalTargets = adapter.getNumberOfShots();

        int currentPage = ((PagedSeriesBarsAdapter) adapter).currentPage;
        // Pages count from 0 here, so page 0 starts at target 1; page 2 with 60 targets gives
        // first 51 and last 75, clamped to 60, so the text reads Targets 51-60 of 60.
        int firstTargetOnPage = currentPage * PAGE_SIZE + 1;
        int lastTargetOnPage = firstTargetOnPage + PAGE_SIZE - 1;

        lastTargetOnPage = (lastTargetOnPage > totalTargets) ? totalTargets : lastTargetOnPage;

        pagerText.setText("Targets " + firstTargetOnPage + "-" + lastTargetOnPage + " of " + totalTargets);

        PagedSeriesBarsAdapter adapterPaged = ((PagedSeriesBarsAdapter) adapter);
        pagerPageBackButton.setEnabled(!adapterPaged.isFirstPage());
        pagerPageForwardButton.setEnabled(!adapterPaged.isLastPage());
    }

    @Override
    public void setData(List<SeriesBarsData> seriesBarsData, Integer modeId, boolean oldDataPresent) {
        // Runs first so the adapter has the new list before the header reads its shot count; a
        // null list then stops here with the pager left as it was.
        super.setData(seriesBarsData, modeId, oldDataPresent);
        if (seriesBarsData == null) {
            return;
        }
        ((PagedSeriesBarsAdapter) adapter).totalPages = (seriesBarsData.size() - 1) / PAGE_SIZE + 1;
        if (isPagingEnabled && seriesBarsData.size() > PAGE_SIZE) {
            showPager();
            updatePagerHeader();
        } else {
            hidePager();
        }
    }


    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer modeId) {
        return ContextCompat.getDrawable(context, R.drawable.unknown_code);
    }

    @Override
    public void setSelected(Integer targetNumber) {
    }
}
