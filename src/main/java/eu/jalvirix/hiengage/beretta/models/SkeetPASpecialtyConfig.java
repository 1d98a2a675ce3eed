/*
 * Holds two parallel maps of SkeetPAConfigModel, one for the default configuration and one for
 * finals, keyed by string. Each SkeetPAConfigModel wraps a further string-keyed map of
 * SkeetPullConfigurationModel, and each of those pairs a configuration string with a result
 * summary. The no-argument constructor leaves both maps null until the setters fill them. The two
 * nested classes are inner classes, so creating one needs an enclosing instance.
 */
package eu.jalvirix.hiengage.beretta.models;

import java.util.Map;

public class SkeetPASpecialtyConfig {
    private Map<String, SkeetPAConfigModel> defaultConfig;
    private Map<String, SkeetPAConfigModel> finalsConfig;

    public SkeetPASpecialtyConfig(){}

    public SkeetPASpecialtyConfig(Map<String, SkeetPAConfigModel> defaultConfig, Map<String, SkeetPAConfigModel> finalsConfig) {
        this.defaultConfig = defaultConfig;
        this.finalsConfig = finalsConfig;
    }

    public Map<String, SkeetPAConfigModel> getDefaultConfig() {
        return defaultConfig;
    }

    public Map<String, SkeetPAConfigModel> getFinalsConfig() {
        return finalsConfig;
    }

    public void setDefaultConfig(Map<String, SkeetPAConfigModel> DefaultConfig) {
        this.defaultConfig = DefaultConfig;
    }

    public void setFinalsConfig(Map<String, SkeetPAConfigModel> FinalsConfig) {
        this.finalsConfig = FinalsConfig;
    }
    /**
     * The getter is named getConfigurations but returns the single package-private field
     * configuration.
     */
    public class SkeetPAConfigModel {
      Map<String, SkeetPullConfigurationModel>  configuration;

        public SkeetPAConfigModel(Map<String, SkeetPullConfigurationModel> configuration) {
            this.configuration = configuration;
        }

        public Map<String, SkeetPullConfigurationModel> getConfigurations() {
            return configuration;
        }
    }

    public class SkeetPullConfigurationModel {
        String configuration;
        String resultSummary;

        /**
         * The snake_case argument result_summary is stored in the resultSummary field.
         */
        public SkeetPullConfigurationModel(String configuration, String result_summary) {
            this.configuration = configuration;
            this.resultSummary = result_summary;
        }

        public String getConfiguration() {
            return configuration;
        }

        public String getResultSummary() {
            return resultSummary;
        }
    }
}
