/*
 * Width and height pair that Gson maps to JSON keys. Only setters fill it, and it has no getters.
 */
package com.nativex.monetization.mraid.model;

import com.google.gson.annotations.SerializedName;

public class SizeUpdate {

    @SerializedName("height")
    private Integer height;

    @SerializedName("width")
    private Integer width;

    public void setHeight(Integer pHeight) {
        this.height = pHeight;
    }

    public void setWidth(Integer pWidth) {
        this.width = pWidth;
    }
}
