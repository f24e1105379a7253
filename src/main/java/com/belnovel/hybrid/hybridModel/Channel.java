/*
 * Serializable data holder for one hybrid package channel: its name, version, rule, a full-package
 * flag, download URL and a status code taken from the STATUS constants, which starts at
 * not-updated.
 */
package com.belnovel.hybrid.hybridModel;

import java.io.Serializable;

public class Channel implements Serializable {

    public String name = "";
    public String version = "";
    public String rule = "";
    public String isFull = "Y";
    public String downloadUrl = "";
    public int status = STATUS_UNUPDATE;

    public static final int STATUS_UNUPDATE = 0;
    public static final int STATUS_DOWNLOADED = 1;
    public static final int STATUS_UNZIP = 2;
    public static final int STATUS_UPDATED = 3;

    @Override
    public String toString() {
        return "Channel{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                ", rule='" + rule + '\'' +
                ", isFull='" + isFull + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", status=" + status +
                '}';
    }

    public boolean isFull() {
        // Only the exact string "Y" counts as full, so null, "y" or "N" all give false.
        return (isFull != null) && (isFull.equals("Y"));
    }
}
