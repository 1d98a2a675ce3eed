/*
 * Fills the performance assistant views from a PerformanceAssistantResponseModel or a ShotInfo.
 * Each static method takes the data and its target views, sets text, drawables or visibility, and
 * keeps no state between calls. setupShotInfoView relies on setBlueArrow for its direction image,
 * and both arrow setters map 'left', 'right' and 'center' to drawables in the same way.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.remote.response.PerformanceAssistantResponseModel;

import java.util.Locale;

/***
 *
 * PerformanceAssistantUtils: used to fill category, overview and shooting info views
 */

public class PerformanceAssistantUtils {

    /***
     *
     * setupTopCategory: show the shooting data rate as a percentage,
     * hide the layout when it is not positive
     */
    public static void setupTopCategory(PerformanceAssistantResponseModel performanceData,
                                        RelativeLayout noDataLayout, TextView topCategoryTextView){

        // The value is unboxed in the comparison below. A rate of 75 shows '75%', while 0 or a
        // negative rate sets the layout to INVISIBLE, which still keeps its space in the parent.
        Integer value = performanceData.getShootingDataRate();

        if(value > 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            topCategoryTextView.setText(value + "%");
        }else{
            noDataLayout.setVisibility(View.INVISIBLE);
        }

    }

    /***
     *
     * setupVirtualCategory: get virtual category
     */
    public static void setupVirtualCategory(Context context, PerformanceAssistantResponseModel performanceData,
                                            TextView virtualCategoryTextView){

        // Lowercased so 'Prima' or 'PRIMA' also match the cases below. Any other value, including
        // an empty one, shows R.string.category_nd.
        String category = performanceData.getCategory().toLowerCase();
        String categoryToShow;

        switch(category){
            case "prima": categoryToShow = context.getString(R.string.category_first);break;
            case "seconda": categoryToShow = context.getString(R.string.category_second);break;
            case "terza": categoryToShow = context.getString(R.string.category_third);break;
            case "":
            default: categoryToShow = context.getString(R.string.category_nd); break;
        }

        virtualCategoryTextView.setText(categoryToShow);
    }

    /***
     *
     * setBlackArrow: set black arrow rendering for the given direction
     */
    public static void setBlackArrow(Context context, String direction, ImageView imageView){
        // Only 'left', 'right' and 'center' set a drawable, and the match is case-sensitive. Any
        // other direction leaves the image as it was.
        switch (direction) {
            case "left":
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_up_left_black));
                break;
            case "right":
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_up_right_black));
                break;
            case "center":
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_up_black));
                break;
        }
    }

    /***
     *
     * setBlueArrow: set blue arrow rendering for the given direction
     */
    public static void setBlueArrow(Context context, String direction, ImageView imageView){
        // Same mapping as setBlackArrow with the blue drawables. An unknown direction again leaves
        // the current image in place.
        switch (direction) {
            case "left":
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up_left_blue));
                break;
            case "right":
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up_right_blue));
                break;
            case "center":
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_up_blue));
                break;
        }
    }

    public static void setOverviewData(PerformanceAssistantResponseModel performanceData,
                                       TextView selectionTextView,
                                       TextView totTextView){
        // Both plate counts go through the shared GenericUtils.df_thousand_dot formatter, so the
        // two fields render alike.
        selectionTextView.setText(GenericUtils.df_thousand_dot.format(performanceData.getFilterPlates()));
        totTextView.setText(GenericUtils.df_thousand_dot.format(performanceData.getTotPlates()));
    }

    /***
     *
     * setupShotInfoView: set shot infos
     */
    public static void setupShotInfoView(Context context, ShotInfo shotInfos, View shotInfoLayout,
                                         ImageView shotInfoTypeImageView,
                                         TextView shotInfoDegreeTextView,
                                         TextView shotInfoHeightTextView,
                                         TextView shotInfoLengthTextView){
        // Made visible before the null check, so both the placeholder path and the data path show
        // the layout and the arrow.
        shotInfoLayout.setVisibility(View.VISIBLE);
        shotInfoTypeImageView.setVisibility(View.VISIBLE);

        // set no data
        if(shotInfos == null){
            setBlueArrow(context, "center", shotInfoTypeImageView);
            shotInfoDegreeTextView.setText("--");
            shotInfoHeightTextView.setText("--");
            shotInfoLengthTextView.setText("--");
            return;
        }

        // The ShotInfo type string picks the arrow, so it must be one of the three direction
        // values for the image to change.
        setBlueArrow(context, shotInfos.getType(), shotInfoTypeImageView);

        // Rounded to the nearest whole degree and then shown without its sign: -12.6 rounds to -13
        // and shows '13°'.
        int degree = Math.round(shotInfos.getDegree());
        shotInfoDegreeTextView.setText(String.format(Locale.getDefault(), "%d°", Math.abs(degree)));
        // Height is shown exactly as returned, with no rounding, unlike degree and length.
        shotInfoHeightTextView.setText(String.valueOf(shotInfos.getHeight()));
        // Math.round rounds half up, so 45.5 shows '46'.
        int length = Math.round(shotInfos.getLength());
        shotInfoLengthTextView.setText(String.format(Locale.getDefault(), "%d", length));
    }


}
