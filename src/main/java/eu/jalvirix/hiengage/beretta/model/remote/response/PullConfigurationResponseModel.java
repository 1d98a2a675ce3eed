/*
 * One pull configuration result with its type, counter and percentage. A missing counter or
 * percentage reads as 0, while the strings may be null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.response;

public class PullConfigurationResponseModel {
	String type;
	Integer counter;
	Integer percentage;
	String pullConfiguration;
	String resultSummary;

	public Integer getCounter() {
		return counter != null ? counter : 0;
	}

	public Integer getPercentage() {
		return percentage != null ? percentage : 0;
	}

	public String getType() {
		return type;
	}

	public String getPullConfiguration() {
		return pullConfiguration;
	}

	public String getResultSummary() {
		return resultSummary;
	}
}
