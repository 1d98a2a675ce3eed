/*
 * Groups SDLite series under a heat id, a tav name and a creation time. The fields are public and
 * also have getters and setters.
 */
package eu.jalvirix.hiengage.beretta.models.series;

import java.util.Calendar;
import java.util.List;

public class SDLiteSeriesBattery
{
    public Long shootingHeatId;

    public String shootingTavName;

    public Calendar createdAt;

    /**
     * The list is held by reference; the getter and setter neither copy nor check for null.
     */
    public List< SDLiteSeries > shootingSeries;

    public String getShootingTavName()
    {
        return shootingTavName;
    }

    public void setShootingTavName( String shootingTavName )
    {
        this.shootingTavName = shootingTavName;
    }



    public Long getShootingHeatId()
    {
        return shootingHeatId;
    }

    public void setShootingHeatId( Long shootingHeatId )
    {
        this.shootingHeatId = shootingHeatId;
    }

    public Calendar getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt( Calendar createdAt )
    {
        this.createdAt = createdAt;
    }

    public List< SDLiteSeries > getShootingSeries()
    {
        return shootingSeries;
    }

    public void setShootingSeries( List< SDLiteSeries > shootingSeries )
    {
        this.shootingSeries = shootingSeries;
    }
}
