/*
 * Mutable holder for a timed view state with four long time values, an active flag and a label. It
 * does no timing arithmetic of its own.
 */
package com.nativex.monetization.mraid.model;

public class ViewState {

    /**
     * Until they are set, the times start at zero, the flag at false and the label at null. End
     * and pause can be set but have no getters.
     */
    long start = 0;
    long end = 0;
    long pause = 0;
    long elapsed = 0;
    boolean active = false;
    String label = null;

    public long getStart()
    {
        return start;
    }

    public void setStart(long pStart)
    {
        start = pStart;
    }

    public void setEnd(long pEnd)
    {
        end = pEnd;
    }

    public void setPause(long pPause)
    {
        pause = pPause;
    }

    public long getElapsed()
    {
        return elapsed;
    }

    public void setElapsed(long pElapsed)
    {
        elapsed = pElapsed;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean pActive)
    {
        active = pActive;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String pLabel)
    {
        label = pLabel;
    }

}
