/*
 * Records a view's position and size in density-independent units, which Gson writes under the
 * keys x, y, width and height. convertToDip overwrites all four fields from the given layout,
 * converting each pixel value with that layout's context.
 */
package com.nativex.monetization.mraid.model;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.ads.DisplayUtil;
import com.nativex.monetization.mraid.ViewLayout;

public class DipPosition 
{
  @SerializedName("x") 
  private Integer left;
  
  @SerializedName("y")
  private Integer top;
  
  @SerializedName("width")
  private Integer width;
  
  @SerializedName("height")
  private Integer height;

  public void convertToDip(ViewLayout layout)
  {
    height = DisplayUtil.pixelsToDip(layout.getContext(), layout.getHeight());
    width =  DisplayUtil.pixelsToDip(layout.getContext(), layout.getWidth());
    left = DisplayUtil.pixelsToDip(layout.getContext(), layout.getLeft());
    top = DisplayUtil.pixelsToDip(layout.getContext(), layout.getTop());  
  }
}
