package com.adjust.sdk;

/** Stand-in for Adjust's attribution of an install: the fields that the app reads. */
public class AdjustAttribution {
    public String trackerToken;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String costType;
    public Double costAmount;
    public String costCurrency;
    public String fbInstallReferrer;
}
