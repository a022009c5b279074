package com.nativex.monetization.mraid.model;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.ads.DisplayUtil;
import com.nativex.monetization.mraid.ViewLayout;

/**
 * Last known bounds in dip, serialized as x, y, width and height. All start at 0, so the first
 * update from a non-zero layout reports a change.
 */
public class PositionTracker {

  @SerializedName("x")
  private Integer left = 0;

  @SerializedName("y")
  private Integer top = 0;

  @SerializedName("width")
  private Integer width = 0;

  @SerializedName("height")
  private Integer height = 0;

  /**
   * Update the current layout values with new values.
   * @param pLayout the layout used to update the values.
   * @return true if any of the values changed.
   */
  public boolean updateBounds(ViewLayout pLayout)
  {
    int tempHeight = DisplayUtil.pixelsToDip(pLayout.getHeight());
    int tempWidth = DisplayUtil.pixelsToDip(pLayout.getWidth());
    int tempLeft = DisplayUtil.pixelsToDip(pLayout.getLeft());
    int tempTop = DisplayUtil.pixelsToDip(pLayout.getTop());

    // The Integer fields unbox against the int values, so this compares values, not references.
    boolean stateChanged = height != tempHeight
           || width != tempWidth
           || left != tempLeft
           || top != tempTop;

    left = tempLeft;
    top = tempTop;
    height = tempHeight;
    width = tempWidth;

    return stateChanged;
  }
  
}
