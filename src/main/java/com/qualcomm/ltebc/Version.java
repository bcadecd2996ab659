package com.qualcomm.ltebc;

public class Version
{
    /**
     * Fixed release identifier string.
     */
    public static final String releaseVersion = "MSDC_LA_5.4.00.00.0";
}
