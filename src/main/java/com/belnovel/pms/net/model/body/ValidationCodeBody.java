package com.belnovel.pms.net.model.body;

/**
 * Request for a verification code sent to mobilePhone; businessType picks the flow.
 */
public class ValidationCodeBody {

    public String mobilePhone;
    public long businessType; //登录为50 注册为0,商户合同签约验证码: 10020 ,绑定itunes的用户: 20040, 忘记密码: 30001,更改原手机号码: 80030,账户设置中的验证码: 80050
    public long merchantId; // 商户ID(businessType == 10020 的时候需要传递)
}
