/*
 * Extends the base specialty model with skeet result data: best-score maps and top-missed lists,
 * each kept twice, once for regular rounds and once for finals, plus a single undefined-scores
 * entry. The three nested classes are inner (non-static), so creating one in code needs an
 * enclosing SkeetPASpecialty instance, as in outer.new SkeetBestScore(...). Setters store the
 * given maps and lists by reference, and getters hand back those same objects. Every collection
 * field stays null until its setter runs. The static getSkeetPlatform remaps a few platform
 * strings and does not depend on any instance.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import java.util.List;
import java.util.Map;

public class SkeetPASpecialty extends PASpecialtyModel {

    /**
     * Keyed by String; the same SkeetBestScore shape serves both this map and the finals map
     * below.
     */
    private Map<String, SkeetBestScore> bestScores;
    private Map<String, SkeetBestScore> bestScoresFinals;
    private List<SkeetTopMissed> topMissed;
    private List<SkeetTopMissed> topMissedFinals;
    private BestScoreModel undefinedScores;

    /**
     * All eight arguments go straight to the base class unchanged; the skeet-specific collections
     * are not set here and start as null.
     */
    public SkeetPASpecialty(Integer id, Integer pro, String name, Integer goals, Integer assists, Integer yellowCards, Integer redCards, Integer total) {
        super(id, pro, name, goals, assists, yellowCards, redCards, total);
    }


    /**
     * Adds a platform number and a String-keyed map of pull configurations to the base fields id,
     * count and score.
     */
    public class SkeetBestScore extends BestScoreModel {
        private Integer platform;
        private Map<String, PullConfigModel> pullConf;

        public SkeetBestScore(Integer id, Integer count, Integer score, Integer platform, Map<String, PullConfigModel> pullConf) {
            super(id, count, score);
            this.platform = platform;
            this.pullConf = pullConf;
        }

        public Integer getPlatform() {
            return platform;
        }

        public Map<String, PullConfigModel> getPullConf() {
            return pullConf;
        }
    }

    public class PullConfigModel{
        private Integer counter;
        private Integer percentage;
        private String type;
        private String pullConfiguration;
        private String resultSummary;

        public PullConfigModel(Integer counter, Integer percentage, String type, String pullConfiguration, String resultSummary) {
            this.counter = counter;
            this.percentage = percentage;
            this.type = type;
            this.pullConfiguration = pullConfiguration;
            this.resultSummary = resultSummary;
        }

        public Integer getCounter() {
            return counter;
        }

        public Integer getPercentage() {
            return percentage;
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


    /**
     * Carries one missed entry: the platform, the pull configuration and result summary strings,
     * and the base id and name.
     */
    public class SkeetTopMissed extends TopMissedModel {
        private Integer platform;
        private String pullConfiguration;
        private String resultSummary;

        public SkeetTopMissed(Integer id, String name, Integer platform, String pullConfiguration, String resultSummary) {
            super(id, name);
            this.platform = platform;
            this.pullConfiguration = pullConfiguration;
            this.resultSummary = resultSummary;
        }

        public Integer getPlatform() {
            return platform;
        }

        public String getPullConfiguration() {
            return pullConfiguration;
        }

        public String getResultSummary() {
            return resultSummary;
        }

    }

    public void setBestScores(Map<String, SkeetBestScore> bestScores) {
        this.bestScores = bestScores;
    }

    public void setTopMissed(List<SkeetTopMissed> topMissed) {
        this.topMissed = topMissed;
    }

    public void setUndefinedScores(BestScoreModel undefinedScores) {
        this.undefinedScores = undefinedScores;
    }

    public void setBestScoresFinals(Map<String, SkeetBestScore> bestScoresFinals) {
        this.bestScoresFinals = bestScoresFinals;
    }

    public void setTopMissedFinals(List<SkeetTopMissed> topMissedFinals) {
        this.topMissedFinals = topMissedFinals;
    }

    public Map<String, SkeetBestScore> getBestScores() {
        return bestScores;
    }

    public List<SkeetTopMissed> getTopMissed() {
        return topMissed;
    }

    public BestScoreModel getUndefinedScores() {
        return undefinedScores;
    }

    public Map<String, SkeetBestScore> getBestScoresFinals() {
        return bestScoresFinals;
    }

    public List<SkeetTopMissed> getTopMissedFinals() {
        return topMissedFinals;
    }

    /**
     * Remaps only "8" to "4" and "9" to "8"; any other string, such as "3", comes back unchanged.
     * The mapping is not idempotent: applying it twice to "9" yields "4". A null argument makes
     * the String switch throw NullPointerException.
     */
    public static String getSkeetPlatform(String platform) {
        switch(platform) {
            case "8":
                return "4";
            case "9":
                return "8";
            default:
                return platform;
        }
    }
}
