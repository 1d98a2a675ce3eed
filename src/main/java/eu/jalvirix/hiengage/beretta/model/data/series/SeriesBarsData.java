/*
 * SeriesBarsData instances pass through a chain of constructors that all end in the four-argument
 * one, which sets direction, clay type and result to their default constants. The one-argument
 * constructor derives a bar's platform and target number from a zero-based index. The copy
 * constructor duplicates every field of another bar.
 */
package eu.jalvirix.hiengage.beretta.model.data.series;

import eu.jalvirix.hiengage.beretta.model.data.CompakClayType;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;

/**
 * Used to create a Series.
 * It contains the data needed for one bar/shot.
 */

public class SeriesBarsData {

    public Integer platform;
    public ShotDirection direction;
    public CompakClayType clayType;
    public String machineName;
    public Integer targetNumber;
    public boolean isDouble;
    public ShotResultType result;
    public boolean hasReps;
    public Integer firstReps;
    public Integer secondReps;
    public Integer lostReps;

    /**
     * machineName, firstReps, secondReps and lostReps stay null until set by the caller.
     */
    public SeriesBarsData(Integer platform, boolean isDouble, Integer targetNumber, boolean hasRep) {
        this.platform = platform;
        this.isDouble = isDouble;
        this.direction = ShotDirection.DEFAULT;
        this.clayType = CompakClayType.STANDARD;
        this.targetNumber = targetNumber;
        this.result = ShotResultType.DEFAULT;
        this.hasReps = hasRep;
    }

    public SeriesBarsData(Integer platform, Integer targetNumber, boolean hasRep) {
        this(platform, false, targetNumber, hasRep);
    }

    public SeriesBarsData(Integer platform, Integer targetNumber) {
        this(platform, false, targetNumber, false);
    }

    /**
     * Maps a zero-based index to a platform cycling from 1 to 5 and a one-based target number. For
     * example, no = 7 gives platform 3 and target 8, and no = 4 gives platform 5 and target 5.
     */
    public SeriesBarsData(Integer no) {
        this(no % 5 + 1, no + 1);
    }

    /**
     * Field-by-field copy; referenced objects such as the enum values and machineName are shared
     * with the source rather than duplicated.
     */
    public SeriesBarsData(SeriesBarsData data) {
        this.platform = data.platform;
        this.direction = data.direction;
        this.clayType = data.clayType;
        this.machineName = data.machineName;
        this.targetNumber = data.targetNumber;
        this.isDouble = data.isDouble;
        this.result = data.result;
        this.hasReps = data.hasReps;
        this.firstReps = data.firstReps;
        this.secondReps = data.secondReps;
        this.lostReps = data.lostReps;
    }
}
