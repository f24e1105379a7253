/*
 * Response that carries a user's token, profile fields and account status.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

public class User extends RestFullApi {

    public long userType;
    /**
     * Most string fields start as empty strings, so they are non-null unless overwritten; the last
     * four fields start as null.
     */
    public String sex = "";
    public String accountName = "";
    public String userToken = "";
    public String email = "";
    public String userIDCard = "";
    public String avatarUrl = "";
    public String userStatus = "";
    public String userName = "";
    public String birthDate = "";
    public String displayName = "";
    public String mobile = "";
    public String isRealNameReg;
    public String zmScore;
    public String zmGrade;
    public String informerName;

    @Override
    public String toString() {
        return super.toString();
    }
}
