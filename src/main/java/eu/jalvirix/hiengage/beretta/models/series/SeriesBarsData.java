/*
 * Describes one bar of a series: platform, target number, whether it is a double, the result,
 * direction, clay type, machine name and repetition counts. The shorter constructors chain into
 * the four-argument one, which sets direction, clay type and result to their defaults; machine
 * name and the repetition counts start null.
 */
package eu.jalvirix.hiengage.beretta.models.series;

import eu.jalvirix.hiengage.beretta.models.CompakClayType;
import eu.jalvirix.hiengage.beretta.models.ShotDirection;
import eu.jalvirix.hiengage.beretta.models.ShotResultType;

public class SeriesBarsData
{
    public Integer platform;

    public boolean isDouble;

    public Integer targetNumber;

    public ShotResultType result;

    public ShotDirection direction;

    public CompakClayType clayType;

    public boolean hasReps;

    public Integer firstReps;

    public Integer secondReps;

    public Integer lostReps;

    public String machineName;


    public SeriesBarsData( Integer platform, boolean isDouble, Integer targetNumber, boolean hasReps )
    {
        this.platform = platform;

        this.isDouble = isDouble;

        this.direction = ShotDirection.DEFAULT;

        this.clayType = CompakClayType.STANDARD;

        this.targetNumber = targetNumber;

        this.result = ShotResultType.DEFAULT;

        this.hasReps = hasReps;
    }


    /**
     * Creates a single bar, with isDouble false.
     */
    public SeriesBarsData( Integer platform, Integer targetNumber, boolean hasReps )
    {
        this( platform, false, targetNumber, hasReps );
    }


    /**
     * Creates a single bar with no repetitions.
     */
    public SeriesBarsData( Integer platform, Integer targetNumber )
    {
        this( platform, false, targetNumber, false );
    }


    public SeriesBarsData( Integer platform )
    {
        // Takes a zero-based index: 7 gives platform 7 % 5 + 1 = 3 and target 8, so platforms
        // cycle from 1 to 5.
        this( platform % 5 + 1, platform + 1 );
    }


    /**
     * Copies every field; enum and Integer values are shared with the source.
     */
    public SeriesBarsData( SeriesBarsData barsData )
    {
        this.platform = barsData.platform;

        this.direction = barsData.direction;

        this.clayType = barsData.clayType;

        this.machineName = barsData.machineName;

        this.targetNumber = barsData.targetNumber;

        this.isDouble = barsData.isDouble;

        this.result = barsData.result;

        this.hasReps = barsData.hasReps;

        this.firstReps = barsData.firstReps;

        this.secondReps = barsData.secondReps;

        this.lostReps = barsData.lostReps;
    }
}
