package com.belnovel.pms.net.model.body;

public class UserBody {

    /**
     * loginType : 2 -- 账号密码登录 loginType = 2, accountName, password
     * validationCode : 验证码
     */

    public String mobilePhone;
    public String password;
    public long loginType;
    public String validationCode;
    public String accountName; // 0:账号登录；
    public String displayName; // 昵称
    public long userType; // 用户类型
    public String contactName; // 联系人姓名
    public String contactPhone; // 联系人号码
    public String sourceFrom; //来源标识
    public long resetType; // 密码重置类型 1：通过验证码重置 2：通过密码重置 3：通过身份证重置
    public String smsCode; // 验证码
    public String loginName; // 验证账号
    public String userIDCard; // 身份证号码
    public String newPassword; // 新密码
    public String oldPassword; // 旧密码

    /**
     * Fills the mobile login fields only; every other field stays null or 0.
     */
    public UserBody(String mobilePhone, String password, long loginType, String validationCode) {
        this.mobilePhone = mobilePhone;
        this.password = password;
        this.loginType = loginType;
        this.validationCode = validationCode;
    }


    /**
     * Account login; loginType stays 0 here, so set it separately when a specific type is
     * required.
     */
    public UserBody(String accountName, String password) {
        this.accountName = accountName;
        this.password = password;
    }

    public UserBody() {
    }
}
