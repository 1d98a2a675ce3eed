/*
 * Holds two String-keyed maps of skeet configuration, one default and one for finals. Each value
 * wraps a further String-keyed map of pull configurations, and each of those pairs a configuration
 * string with a result summary. The no-argument constructor leaves both maps null until the
 * setters run.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.Map;

public class SkeetPASpecialtyConfig {

    private Map<String, SkeetPAConfigModel> defaultConfig;
    private Map<String, SkeetPAConfigModel> finalsConfig;

    public SkeetPASpecialtyConfig() {
    }

    public SkeetPASpecialtyConfig(Map<String, SkeetPAConfigModel> defaultConfig,
        Map<String, SkeetPAConfigModel> finalsConfig) {
        this.defaultConfig = defaultConfig;
        this.finalsConfig = finalsConfig;
    }

    public Map<String, SkeetPAConfigModel> getDefaultConfig() {
        return defaultConfig;
    }

    public Map<String, SkeetPAConfigModel> getFinalsConfig() {
        return finalsConfig;
    }

    public void setDefaultConfig(
        Map<String, SkeetPAConfigModel> defaultConfig) {
        this.defaultConfig = defaultConfig;
    }

    public void setFinalsConfig(Map<String, SkeetPAConfigModel> finalsConfig) {
        this.finalsConfig = finalsConfig;
    }

    /**
     * Inner (non-static) class, so construction needs an enclosing SkeetPASpecialtyConfig; its
     * getter is named getConfigurations although the field is the singular configuration.
     */
    public class SkeetPAConfigModel {

        Map<String, SkeetPullConfigurationModel> configuration;

        public SkeetPAConfigModel(Map<String, SkeetPullConfigurationModel> configuration) {
            this.configuration = configuration;
        }

        public Map<String, SkeetPullConfigurationModel> getConfigurations() {
            return configuration;
        }
    }

    /**
     * Also inner; both fields are package-private and stored exactly as passed.
     */
    public class SkeetPullConfigurationModel {

        String configuration;
        String resultSummary;

        public SkeetPullConfigurationModel(String configuration, String resultSummary) {
            this.configuration = configuration;
            this.resultSummary = resultSummary;
        }

        public String getConfiguration() {
            return configuration;
        }

        public String getResultSummary() {
            return resultSummary;
        }
    }
}
