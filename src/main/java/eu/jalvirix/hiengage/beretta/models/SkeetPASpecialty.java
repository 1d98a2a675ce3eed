/*
 * Holds skeet performance-analysis results on top of the shared counters that the constructor
 * passes to PASpecialtyModel. Best scores are kept in maps keyed by string, and missed entries are
 * kept in lists, with a separate pair of each for finals and one base-type bucket for undefined
 * scores. None of the five skeet fields is set by the constructor; each stays null until its
 * setter is called, and each getter returns the stored reference. PullConfigModel, SkeetTopMissed
 * and SkeetBestScore are inner (non-static) classes, so creating one needs an enclosing
 * SkeetPASpecialty instance, e.g. outer.new SkeetBestScore(...).
 */
package eu.jalvirix.hiengage.beretta.models;

import java.util.List;
import java.util.Map;

public class SkeetPASpecialty extends PASpecialtyModel {

    /**
     * Remaps a platform code: "8" becomes "4" and "9" becomes "8", and any other string is
     * returned unchanged, so "3" stays "3". A null argument throws NullPointerException, because a
     * switch on a String calls hashCode on it.
     */
    public static String getSkeetPlatform(String platform) {
        switch (platform) {
            case "8":
                return "4";
            case "9":
                return "8";
        }
        return platform;
    }

    /**
     * Per-configuration figures (counter, percentage, type, configuration text, result summary)
     * stored as given; SkeetBestScore keeps these in its pullConf map.
     */
    public class PullConfigModel {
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
     * Adds a platform, a pull configuration and a result summary to the box id and order type that
     * the base TopMissedModel keeps.
     */
    public class SkeetTopMissed extends PASpecialtyModel.TopMissedModel{
        private Integer platform;
        private String pullConfiguration;
        private String resultSummary;

        public SkeetTopMissed(Integer boxId, String orderType, Integer platform, String pullConfiguration, String resultSummary) {
            super(boxId, orderType);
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

    /**
     * Extends the base best score (hits, shots, default score) with a platform and a string-keyed
     * map of PullConfigModel, which is stored as the same reference that is passed in.
     */
    public class SkeetBestScore extends PASpecialtyModel.BestScoreModel {
        private Integer platform;
        private Map<String, PullConfigModel> pullConf;

        public SkeetBestScore( Integer totHits, Integer shotsCounter, Integer default_score, Integer platform, Map<String, PullConfigModel> pullConf) {
            super(totHits, shotsCounter, default_score);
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

    /**
     * Uses the plain base BestScoreModel, so unlike the entries in bestScores it has no platform
     * or pull-configuration map.
     */
    private PASpecialtyModel.BestScoreModel undefinedScores;
    private Map<String, SkeetBestScore> bestScores;
    private List<SkeetTopMissed> topMissed;
    /**
     * Finals counterparts of bestScores and topMissed, with the same types, filled by their own
     * setters.
     */
    private Map<String, SkeetBestScore> bestScoresFinals;
    private List<SkeetTopMissed> topMissedFinals;

    /**
     * Forwards only the shared counters to the superclass; the skeet-specific maps and lists must
     * be supplied afterwards through the setters.
     */
    public SkeetPASpecialty(Integer shotCounter, Integer totHits, String orderType, Integer totalShotsCounter, Integer shotsDuration, Integer leftShots, Integer totCartridges, Integer score) {
        super(shotCounter, totHits, orderType, totalShotsCounter, shotsDuration, leftShots, totCartridges, score);
    }

    public void setBestScores(Map<String, SkeetBestScore> bestScores) {
        this.bestScores = bestScores;
    }

    public void setTopMissed(List<SkeetTopMissed> topMissed) {
        this.topMissed = topMissed;
    }

    public void setUndefinedScores(PASpecialtyModel.BestScoreModel undefinedScores) {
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

    public PASpecialtyModel.BestScoreModel getUndefinedScores() {
        return undefinedScores;
    }

    public Map<String, SkeetBestScore> getBestScoresFinals() {
        return bestScoresFinals;
    }

    public List<SkeetTopMissed> getTopMissedFinals() {
        return topMissedFinals;
    }
}
