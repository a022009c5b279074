/*
 * Carries expand settings as Gson-mapped fields, with modal bound to the JSON key isModal. Every
 * field stays null until it is set or deserialized, and the only getter returns the raw Boolean,
 * so callers must handle null.
 */
package com.nativex.monetization.mraid.model;

import com.google.gson.annotations.SerializedName;

public class ExpandProperties
{

  @SerializedName("height")
  private Integer height;
  
  @SerializedName("isModal")
  private Boolean modal;
  
  @SerializedName("useCustomClose")
  private Boolean useCustomClose;

  @SerializedName("width")
  private Integer width;

  public void setHeight(Integer pHeight)
  {
    this.height = pHeight;
  }
  
  public void setModal(Boolean pModal)
  {
    this.modal = pModal;
  }
  
  public Boolean getUseCustomClose()
  {
    return useCustomClose;
  }
  
  public void setUseCustomClose(Boolean pUseCustomClose)
  {
    this.useCustomClose = pUseCustomClose;
  }

  public void setWidth(Integer pWidth)
  {
    this.width = pWidth;
  }
}
