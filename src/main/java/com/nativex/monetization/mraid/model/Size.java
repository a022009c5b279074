/*
 * Holds a width and height mapped by Gson. The getters turn a missing value into 0, so callers
 * always get a primitive int and never null.
 */
package com.nativex.monetization.mraid.model;

import com.google.gson.annotations.SerializedName;

public class Size 
{

  @SerializedName("height")
  private Integer height;

  @SerializedName("width")
  private Integer width;

  public int getHeight() 
  {
    return height == null? 0 : height;
  }

  public void setHeight(Integer pHeight) 
  {
    this.height = pHeight;
  }

  public int getWidth() 
  {
    return width == null? 0 : width;
  }

  public void setWidth(Integer pWidth) 
  {
    this.width = pWidth;
  }
}
