/*
 * Holds one user's statistics for a specialty and binds parts of them into Android views. The
 * constructor takes the scalar counts and rates, and the historical and daily lists stay null
 * until their setters are called. setOverviewData, setupVirtualCategory and setupTopCategory each
 * format a value and write it into the TextView or container passed in. The two inner classes are
 * non-static, so creating one needs an enclosing PASpecialtyModel instance.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.List;

public class PASpecialtyModel {

    private Integer totPlates;
    private Integer filterPlates;
    private String category;
    private Integer categoryRate;
    private Integer shootingDataRate;
    private Integer realizationRate;
    private Integer realization;
    private Integer missed;
    private List<RealizationRateHistoricalModel> realizationRateHistorical;
    private List<DailyStatsModel> dailyStats;


    /**
     * Sets only the scalar values; realizationRateHistorical and dailyStats are left null here and
     * must be set through their setters.
     */
    public PASpecialtyModel(Integer totPlates, Integer filterPlates, String category, Integer categoryRate, Integer shootingDataRate, Integer realizationRate, Integer realization, Integer missed){
        this.totPlates = totPlates;
        this.filterPlates = filterPlates;
        this.category = category;
        this.categoryRate = categoryRate;
        this.shootingDataRate = shootingDataRate;
        this.realizationRate = realizationRate;
        this.realization = realization;
        this.missed = missed;
    }

    public Integer getTotPlates(){return totPlates;}
    public Integer getFilterPlates(){return filterPlates;}
    public String getCategory(){
        return category;
    }
    public Integer getCategoryRate(){
        return categoryRate;
    }
    public Integer getShootingDataRate(){
        return shootingDataRate;
    }
    public Integer getRealizationRate(){
        return realizationRate;
    }
    public Integer getRealization(){
        return realization;
    }
    public Integer getMissed(){
        return missed;
    }
    public List<RealizationRateHistoricalModel> getRealizationRateHistorical(){
        return realizationRateHistorical;
    }
    public List<DailyStatsModel> getDailyStats(){return dailyStats;}

    public void setRealizationRateHistorical(List<RealizationRateHistoricalModel> realizationRateHistorical) {
        this.realizationRateHistorical = realizationRateHistorical;
    }

    public void setDailyStats(List<DailyStatsModel> dailyStats) {
        this.dailyStats = dailyStats;
    }

    public void setOverviewData(TextView filterPlates, TextView totPlates){
        // Both plate counts are formatted with GenericUtils.df_thousand_dot before being shown.
        filterPlates.setText(GenericUtils.df_thousand_dot.format(this.getFilterPlates()));
        totPlates.setText(GenericUtils.df_thousand_dot.format(this.getTotPlates()));
    }

    public void setupVirtualCategory(Context context, TextView textView){
        String categoryName;
        // The category is lower-cased before matching, so "Prima" and "PRIMA" both map to
        // category_first; getCategory must not be null, since toLowerCase is called on it.
        switch (getCategory().toLowerCase()){
            case "prima":
                categoryName = context.getString(R.string.category_first);
                break;
            case "seconda":
                categoryName = context.getString(R.string.category_second);
                break;
            case "terza":
                categoryName = context.getString(R.string.category_third);
                break;
            default: //  "" or anythings else
                categoryName = context.getString(R.string.category_nd);
                break;
        }
        textView.setText(categoryName);
    }

    @SuppressLint("SetTextI18n")
    public void setupTopCategory(RelativeLayout topCategoryContainer, TextView categoryName){
        Integer shootingData = getShootingDataRate();
        // The Integer is unboxed here, so a null shootingDataRate throws; a rate of 42 shows the
        // container with "42%", while 0 or below makes it INVISIBLE, which hides the container but
        // keeps its layout space.
        if(shootingData > 0) {
            topCategoryContainer.setVisibility(View.VISIBLE);
            categoryName.setText(shootingData + "%");
        }
        else
            topCategoryContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Non-static inner class holding a best score as total, plates and percent; its values can't
     * change after construction because it has no setters.
     */
    public class BestScoreModel{
        private Integer total;
        private Integer plates;
        private Integer percent;

        public BestScoreModel(Integer total, Integer plates, Integer percent)
        {
            this.total = total;
            this.plates = plates;
            this.percent = percent;
        }

        public Integer getTotal()
        {
            return total;
        }

        public Integer getPlates()
        {
            return plates;
        }

        public Integer getPercent()
        {
            return percent;
        }
    }

    public class TopMissedModel {
        private Integer count;
        private String type;

        /**
         * The constructor is package-private, so only code in this package can create a
         * TopMissedModel.
         */
        TopMissedModel(Integer c, String t){
            count = c;
            type = t;
        }
        public Integer getCount(){
            return count;
        }
        public String getType(){
            return type;
        }
    }
}
