package com.nativex.monetization.mraid.model;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.ads.DisplayUtil;
import com.nativex.monetization.mraid.MraidProperties;
import com.nativex.monetization.mraid.ViewLayout;

public class ResizeProperties {
  
  @SerializedName("allowOffscreen")
  private Boolean allowOffscreen;
  
  @SerializedName("customClosePosition")
  private String customClosePosition;
  
  @SerializedName("height")
  private Integer height;
  
  @SerializedName("offsetX")
  private Integer offsetX;
  
  @SerializedName("offsetY")
  private Integer offsetY;
  
  @SerializedName("width")
  private Integer width;

  /**
   * Result is in dip: the view origin converted from pixels plus the offsets, with width and
   * height added. All four fields are unboxed directly, so each must be non-null before calling.
   */
  public Rect computeBounds(ViewLayout viewLayout)
  {
      int left = DisplayUtil.pixelsToDip(viewLayout.getContext(), viewLayout.getLeft()) + offsetX;
      int top = DisplayUtil.pixelsToDip(viewLayout.getContext(), viewLayout.getTop()) + offsetY;
      int right = width + left;
      int bottom = height + top;

      return new Rect(left, top, right, bottom);
  }


  /**
   * Compute the bounds for the resized webview.
   * @param viewLayout the view whose current position is used as origin
   * @param maxSize the size the bounds must fit into when offscreen is not allowed
   * @return computed bounds
   */
  public Rect computeClampedBounds(ViewLayout viewLayout, Size maxSize)
  {
      // compute the bounds in pixels
      int left = viewLayout.getLeft() + DisplayUtil.dipToPixels(viewLayout.getContext(), offsetX);
      int top = viewLayout.getTop() + DisplayUtil.dipToPixels(viewLayout.getContext(), offsetY);
      int right;
      int bottom;

      // This reads the field directly rather than through getAllowOffscreen, so a null value
      // throws here instead of counting as false.
      if (allowOffscreen)
      {
          // when allow offscreen is true, the webview gets the specified width and height.
          right = left + DisplayUtil.dipToPixels(viewLayout.getContext(), width);
          bottom = top + DisplayUtil.dipToPixels(viewLayout.getContext(), height);
      }
      else
      {
          // the webview is positioned to stay completely inside the screen. THis depends on the size
          // the web view is aiming at and this requires consideration of the pixel density.
          if (left < 0)
          {
              left = 0;
          }
          if (top < 0) {
              top = 0;
          }

          right = left + DisplayUtil.dipToPixels(viewLayout.getContext(), width);
          bottom = top + DisplayUtil.dipToPixels(viewLayout.getContext(), height);
          // maxSize is in dip like width and height, so it is scaled to pixels before the
          // comparison.
          int maxRight = DisplayUtil.dipToPixels(viewLayout.getContext(), maxSize.getWidth());
          int maxBottom = DisplayUtil.dipToPixels(viewLayout.getContext(), maxSize.getHeight());
          // An overflowing box is shifted left first and only shrinks once left reaches 0.
          // Example: left 100, width 400, maxRight 450 gives right 500 and diff 50, so left
          // becomes 50 and right 450. With left 20 and width 500 instead, left clamps to 0 and the
          // width shrinks to 450.
          if (right > maxRight)
          {
              int diff = right - maxRight;
              left = Math.max(left - diff, 0);
              right = maxRight;
          }

          // Same rule vertically: move up by the overflow, clamp top at 0, then cut bottom to
          // maxBottom.
          if (bottom > maxBottom)
          {
              int diff = bottom - maxBottom;
              top = Math.max(top - diff, 0);
              bottom = maxBottom;
          }
      }

      return new Rect(left, top, right, bottom);
  }


  public Boolean getAllowOffscreen()
  {
    // A null value reads as false.
    return allowOffscreen == null ? false : allowOffscreen;
  }

  public void setAllowOffscreen(Boolean pAllowOffscreen)
  {
    this.allowOffscreen = pAllowOffscreen;
  }

  public MraidProperties.CustomClosePosition getCustomClosePosition()
  {
    return MraidProperties.CustomClosePosition.fromString(customClosePosition);
  }

  public void setCustomClosePosition(String pCustomClosePosition)
  {
    this.customClosePosition = pCustomClosePosition;
  }

  public int getHeight()
  {
    return height == null? 0 : height;
  }

  public void setHeight(Integer pHeight)
  {
    this.height = pHeight;
  }

  public void setOffsetX(Integer pOffsetX)
  {
    this.offsetX = pOffsetX;
  }

  public void setOffsetY(Integer pOffsetY)
  {
    this.offsetY = pOffsetY;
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
