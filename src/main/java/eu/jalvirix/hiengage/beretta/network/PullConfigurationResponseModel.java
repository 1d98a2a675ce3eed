/*
 * Holds one pull configuration's counter, percentage, type, configuration text and result summary.
 * getCounter and getPercentage turn null into 0, while the string getters return null unchanged.
 */
package eu.jalvirix.hiengage.beretta.network;

public class PullConfigurationResponseModel {

        Integer counter;
        Integer percentage;
        String type;
        String pullConfiguration;
        String resultSummary;

        public Integer getCounter() {
                return counter == null ? 0 : counter;
        }

        public Integer getPercentage() {
                return percentage == null ? 0 : percentage;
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
