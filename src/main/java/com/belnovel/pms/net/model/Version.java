/*
 * Response that describes an app version with string fields: title, intro, download link, package
 * size and an update flag.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

public class Version extends RestFullApi {
    /**
     * Every field starts as an empty string, so none is null unless it is explicitly set to null.
     */
    public String appCode = "";
    public String title = "";
    public String downloadUrl = "";
    public String intro = "";
    public String version = "";
    public String packageSize = "";
    public String needUpdate = "";

    @Override
    public String toString() {
        return super.toString();
    }
}
