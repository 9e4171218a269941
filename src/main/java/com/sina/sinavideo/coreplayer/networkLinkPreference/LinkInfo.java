package com.sina.sinavideo.coreplayer.networkLinkPreference;

/**
 * Result of the link analysis: the best IP for the stream ("" when none) and its level.
 */
public class LinkInfo {
    public String optimalIp = "";
    public int optimalLevel;
}
