/*
 * A Series that also records whether it has been imported. initBarsData replaces the inherited
 * barsData with exactly 25 bars, numbered 1 to 25, filled from the pulls map.
 */
package eu.jalvirix.hiengage.beretta.models.series;

import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.Pull;
import eu.jalvirix.hiengage.beretta.models.Series;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDLiteSeries extends Series
{
    private boolean isAlreadyImported;

    public boolean isAlreadyImported()
    {
        return isAlreadyImported;
    }

    public void setAlreadyImported( boolean alreadyImported )
    {
        isAlreadyImported = alreadyImported;
    }

    @Override
    public void initBarsData()
    {
        final int singleBarsNumber = 25;
        final List< SeriesBarsData > barsData = new ArrayList<>();
        final boolean hasReps = hasRepetitions();
        final Map< Integer, Pull > pulls = getPulls();
        // Pull keys are read as 1-based target numbers, and this index moves in step with i.
        int targetNumberIndex = 1;

        for( int i = 1; i <= singleBarsNumber; i++ )
        {
            final Pull currentPull = pulls.get( targetNumberIndex );
            // If the pull or its last attempt is missing, a bar without a clay is still added, so
            // the list always holds 25 entries.
            if( currentPull != null && currentPull.getLastAttempt() != null )
            {
                // Only clay 1 of the last attempt is used, cast to Clay.
                final Clay firstClay = ( Clay ) currentPull.getLastAttempt().getClaysMap().get( 1 );
                // i is passed as both of the first two arguments.
                barsData.add( createBarData( i, i, hasReps, firstClay, null ) );
            }
            else
            {
                barsData.add( createBarData( i, i, hasReps, null, null ) );
            }
            targetNumberIndex++;
        }

        this.barsData = barsData;
    }
}
