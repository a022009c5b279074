/*
 * Maps the JSON flag IsCurrencyAvailable through Gson, and it reads false when the key is absent.
 */
package com.nativex.monetization.smartoffers;

import com.google.gson.annotations.SerializedName;

public class CurrencyAvailability
{

    @SerializedName("IsCurrencyAvailable")
    boolean currencyAvailable = false;

    public boolean getCurrencyAvailable()
    {
        return currencyAvailable;
    }

}
