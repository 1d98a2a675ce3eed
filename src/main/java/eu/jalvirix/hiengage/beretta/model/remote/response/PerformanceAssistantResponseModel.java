/*
 * Gson model of a performance summary: best scores, most-missed pulls, historical and daily
 * figures, and a category with several rates and plate counts. Every getter except
 * getUndefinedScores replaces a missing value with a neutral default, so callers need no null
 * checks.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

import java.util.ArrayList;
import java.util.List;

public class PerformanceAssistantResponseModel {

	List < BestScoreResponseModel > bestScores;
	List < BestScoreResponseModel > bestFinalScores;
	BestScoreResponseModel undefinedScores;
	List < TopMissedResponseModel > topMissed;
	List < TopMissedResponseModel > topMissedFinals;
	List < ActivityResponseModel.RealizationRateHistorical > realizationRateHistorical;
	List < ActivityResponseModel.DailyStats > dailyStats;
	String category;
	Integer categoryRate;
	Integer shootingDataRate;
	Integer realizationRate;
	Integer totPlates;
	Integer filterPlates;
	Integer realization;
	Integer missed;

	public Integer getTotPlates() {
		// Missing counts and rates read as 0, so through the getter a real 0 looks the same as an
		// absent value.
		return totPlates != null ? totPlates : 0;
	}

	public Integer getFilterPlates() {
		return filterPlates != null ? filterPlates : 0;
	}

	public String getCategory() {
		// A missing category reads as an empty string.
		return category != null ? category : "";
	}

	public Integer getCategoryRate() {
		return categoryRate != null ? categoryRate : 0;
	}

	public Integer getShootingDataRate() {
		return shootingDataRate != null ? shootingDataRate : 0;
	}

	public Integer getRealizationRate() {
		return realizationRate != null ? realizationRate : 0;
	}

	public Integer getRealization() {
		return realization != null ? realization : 0;
	}

	public Integer getMissed() {
		return missed != null ? missed : 0;
	}

	public List < ActivityResponseModel.RealizationRateHistorical > getRealizationRateHistorical() {
		// Returns a fresh ArrayList each time the field is null. That list is not stored, so
		// anything added to it is lost.
		return realizationRateHistorical != null ? realizationRateHistorical : new ArrayList <>();
	}

	public List < ActivityResponseModel.DailyStats > getDailyStats() {
		return dailyStats != null ? dailyStats : new ArrayList <>();
	}

	public List < BestScoreResponseModel > getBestScores() {
		return bestScores != null ? bestScores : new ArrayList <>();
	}

	public List < BestScoreResponseModel > getBestFinalScores() {
		return bestFinalScores != null ? bestFinalScores : new ArrayList <>();
	}

	public BestScoreResponseModel getUndefinedScores() {
		// The only getter without a fallback; it returns null when the key was absent.
		return undefinedScores;
	}

	public List < TopMissedResponseModel > getTopMissed() {
		return topMissed != null ? topMissed : new ArrayList <>();
	}

	public List < TopMissedResponseModel > getTopMissedFinals() {
		return topMissedFinals != null ? topMissedFinals : new ArrayList <>();
	}

}
