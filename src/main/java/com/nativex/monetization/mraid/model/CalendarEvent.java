/*
 * Holds one calendar event as nine string fields, each bound by a Gson @SerializedName to the JSON
 * key of the same name, so the object can be filled from or written to JSON. Nothing is parsed or
 * checked here, and any field stays null when its key is absent from the JSON and no setter was
 * called.
 */
package com.nativex.monetization.mraid.model;

import com.google.gson.annotations.SerializedName;

public class CalendarEvent
{

    @SerializedName("id")
    String id;

    @SerializedName("description")
    String description;

    @SerializedName("location")
    String location;

    @SerializedName("summary")
    String summary;

    /**
     * Start and end are plain text, so whatever date format the JSON carries passes through
     * unchanged.
     */
    @SerializedName("start")
    String start;

    @SerializedName("end")
    String end;

    @SerializedName("status")
    String status;

    @SerializedName("transparency")
    String transparency;

    @SerializedName("reminder")
    String reminder;

    /**
     * This setter is the only accessor for id, because the class has no getter for it.
     */
    public void setId(String pId)
    {
        this.id = pId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String pDescription)
    {
        this.description = pDescription;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String pLocation)
    {
        this.location = pLocation;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String pSummary)
    {
        this.summary = pSummary;
    }

    public String getStart()
    {
        return start;
    }

    public void setStart(String pStart)
    {
        this.start = pStart;
    }

    public String getEnd()
    {
        return end;
    }

    public void setEnd(String pEnd)
    {
        this.end = pEnd;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String pStatus)
    {
        this.status = pStatus;
    }

    public String getTransparency()
    {
        return transparency;
    }

    public void setTransparency(String pTransparency)
    {
        this.transparency = pTransparency;
    }

    public String getReminder()
    {
        return reminder;
    }

    public void setReminder(String pReminder)
    {
        this.reminder = pReminder;
    }


}
