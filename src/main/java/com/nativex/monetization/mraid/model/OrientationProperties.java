/*
 * Carries orientation settings that Gson maps from the JSON keys allowOrientationChange and
 * forceOrientation.
 */
package com.nativex.monetization.mraid.model;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.mraid.MraidProperties;

public class OrientationProperties {

  @SerializedName("allowOrientationChange")
  private Boolean allowOrientationChange;

  @SerializedName("forceOrientation")
  private String forceOrientation;

  public Boolean getAllowOrientationChange()
  {
    return allowOrientationChange;
  }

  public void setAllowOrientationChange(Boolean pAllowOrientationChange)
  {
    this.allowOrientationChange = pAllowOrientationChange;
  }

  /**
   * The stored string is converted through MraidProperties.Orientation.fromString on every call,
   * so the field keeps the exact text that was set or deserialized. fromString decides what a null
   * or unrecognised string maps to.
   */
  public MraidProperties.Orientation getForceOrientation()
  {
    return MraidProperties.Orientation.fromString(forceOrientation);
  }

  public void setForceOrientation(String pForceOrientation)
  {
    this.forceOrientation = pForceOrientation;
  }
}
