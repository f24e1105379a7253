package com.belnovel.pms.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.framework.uikit.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 校验工具类
 *
 */
public class VerifyUtils {
    /**
     * 银行卡号为空提示
     */
    private static final String bankCardIsNull = "请输入银行卡号";
    /**
     * 银行卡号错误提示
     */
    private static final String bankCardIsWrong = "错误的银行卡号";

    /**
     * 城家账号账号为空提示
     */
    private static final String cjiaAccountNameIsNull = "请输入对方城家账号";
    /**
     * 城家账号错误提示
     */
    private static final String cjiaAccountNameIsWrong = "请检查对方城家账号";


    /**
     * 登录密码为空提示
     */
    private static final String loginPasswordIsNull = "请输入登录密码";
    /**
     * 登录密码错误提示
     */
    private static final String loginPasswordIsWrong = "密码需要6~20位的字母和数字组合";
  /**
     * 姓名为空提示
     */
    private static final String userNameIsNull = "请输入姓名";
    /**
     * 姓名错误提示
     */
    private static final String userNameIsWrong = "姓名应该为2-10个中英文";


    /**
     * 金额为空提示
     */
    private static final String amountIsNull = "请输入金额";
    /**
     * 金额错误提示
     */
    private static final String amountIsWrong = "请输入正确的金额";

    /**
     * 身份证为空提示
     */
    private static final String identityCardIsNull = "请输入身份证";
    /**
     * 身份证错误提示
     */
    private static final String identityCardIsWrong = "身份证格式不正确（身份证号码为15位或18位，如果是15位，必需全是数字）";

    /**
     * 验证码为空提示
     */
    private static final String verificationCodeIsNull = "请输入您收到的短信验证码";
    /**
     * 验证码错误提示
     */
    private static final String verificationCodeIsWrong = "短信验证码错误";

    /**
     * 信用卡安全码为空提示
     */
    private static final String safeCodeIsNull = "请输入信用卡安全码";
    /**
     * 信用卡安全码错误提示
     */
    private static final String safeCodeIsWrong = "安全码错误";

    /**
     * 手机号为空提示
     */
    private static final String moblieNoIsNotNull = "请输入手机号";
    /**
     * 手机号错误提示
     */
    private static final String moblieNoIsNotWrong = "请输入正确的手机号";


    /**
     * 正则匹配校验
     *
     * @param regular
     * @param verifyStr
     * @return 符合规则返回true 否咋返回false
     */
    public static boolean validation(String regular, String verifyStr) {

        // Null input returns false before compiling. matches() must cover the whole string, so the
        // ^ and $ in the callers' patterns add nothing. A malformed pattern makes compile throw,
        // and every checker below catches that and leaves its flag false.
        boolean isMatch = false;
        if (verifyStr == null) {
            return false;
        }
        Pattern p = Pattern.compile(regular);
        Matcher m = p.matcher(verifyStr);
        isMatch = m.matches();
        return isMatch;
    }


    /**
     * 验证银行卡格式是否正确
     * 银行卡号码须为15到19位数字
     *
     * @param context 上下文
     * @param value   卡号
     * @return true 为正确
     */
    public static boolean checkBankCardNO(Context context, String value) {
        // TextUtils.isEmpty covers both null and "", so empty input shows the "please enter" toast
        // and never reaches the format toast. The other checkers follow the same order.
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(bankCardIsNull);
            return false;
        }

        boolean flag = false;
        // Any exception from matching is swallowed and leaves flag false, so the caller sees it as
        // a format error and gets the wrong-format toast.
        try {
            // Digits only, 15 to 19 long. Spaces or dashes between digit groups fail.
            String regex =  "^[0-9]{15,19}$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(bankCardIsWrong);
        }
        return flag;
    }

    /**
     * 手机号码校验，要求以1开头的11位数字
     *
     * @param value 手机号码
     * @return true 为正确
     */
    public static boolean checkMobileNum(String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(moblieNoIsNotNull);
            return false;
        }
        boolean flag = false;
        try {
            // Exactly 11 digits with a leading 1. A 12-digit number or one with a leading + fails.
            String regex =  "^1[0-9]{10}$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(moblieNoIsNotWrong);
        }
        return flag;
    }

    /**
     * 验证城家账号是否输入正确，要求长度小于等于30位的字母数字组合
     *
     * @param context 上下文
     * @param value   账号
     * @return true 为正确
     */
    public static boolean checkOtherCjiaAccountName(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(cjiaAccountNameIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // 1 to 30 ASCII letters or digits. Underscores, dots and non-ASCII letters fail.
            String regex = "^[a-zA-Z0-9]{1,30}$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(cjiaAccountNameIsWrong);
        }
        return flag;
    }


    /**
     * 验证密码是否输入正确，要求长度6到20位的字母数字组合
     *
     * @param context  上下文
     * @param value 密码
     * @return true 为正确
     */
    public static boolean checkLoginPassword(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(loginPasswordIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // Only length and character set are checked, so all-digit or all-letter values such as
            // 123456 pass.
            String regex = "^[a-zA-Z0-9]{6,20}$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(loginPasswordIsWrong);
        }
        return flag;
    }

    /**
     * 验证用户名是否合法，要求2到10个中英文
     *
     * @param context 上下文
     * @param value   用户姓名
     * @return true 为正确
     */
    public static boolean checkUserName(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(userNameIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // 2 to 10 characters, each an ASCII letter or a CJK ideograph in U+4E00 to U+9FA5.
            // Spaces and middle dots fail.
            String regex = "^([a-zA-Z\\u4e00-\\u9fa5]){2,10}$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(userNameIsWrong);
        }
        return flag;
    }

    /**
     * 验证金额是否正确;要求整数部分最多9位
     * 1、小数点后最多两位小数
     * 2、不可以是0开头的数字
     *
     * @param context 上下文
     * @param value   金额
     * @return true 为正确
     */
    public static boolean checkAmount(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(amountIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // The first lookahead rejects a leading 0 followed by another digit (012), while 0 and
            // 0.5 pass; the second asks for a digit, so a lone point fails. At most 9 integer
            // digits and 2 decimals: 123456789.99 passes, while 1.234 and 1234567890 fail.
            String regex = "^(?!0\\d)(?=.*\\d)\\d{0,9}(\\.\\d{0,2})?$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(amountIsWrong);
        }
        return flag;
    }

    /**
     * 验证金额是否大于最小值
     *
     * @param context    上下文
     * @param value      金额
     * @param minAmount  最小值
     * @param messageRes 提示
     * @return true 为正确
     */
    public static boolean checkMinAmount(Context context, String value, long minAmount, int messageRes) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(amountIsNull);
            return false;
        }
        //判断大小
        double amount = Double.parseDouble(value);
        // A value equal to minAmount passes. On failure, messageRes is used as a format string
        // with minAmount as its only argument.
        if (amount >= minAmount) {
            return true;
        }
        ToastUtils.show(context.getString(messageRes, minAmount));
        return false;
    }

    /**
     * 验证身份证合法性
     *
     * @param context 上下文
     * @param value   身份证号
     * @return true 为正确
     */
    public static boolean checkIdentityCard(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(identityCardIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // Either 15 digits, or 18 where the last may be X or x. For example, 17 digits plus X
            // passes, but 16 digits fails. There is no checksum or date check.
            String regex = "^\\d{15}(\\d{2}[\\dXx])?$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(identityCardIsWrong);
        }
        return flag;
    }

    /**
     * 验证6位验证码是否合法
     *
     * @param context 上下文
     * @param value   验证码
     * @return true 为正确
     */
    public static boolean check6VerificationCode(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(verificationCodeIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // Exactly 6 digits, with no spaces.
            String regex = "^[0-9]{6}$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(verificationCodeIsWrong);
        }
        return flag;
    }

    /**
     * 验证4位验证码是否合法
     *
     * @param value 验证码
     * @return true 为正确
     */
    public static boolean check4VerificationCode(String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(verificationCodeIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // Exactly 4 digits, with no spaces.
            String regex = "^[0-9]{4}$";
            flag = validation(regex, value);
        } catch (Exception e) {

        }
        if (!flag) {
            ToastUtils.show(verificationCodeIsWrong);
        }
        return flag;
    }


    /**
     * 验证信用卡安全码是否为正确的三位数字
     *
     * @param context 上下文
     * @param value   安全码
     * @return true 为正确
     */
    public static boolean checkSafeCode(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(safeCodeIsNull);
            return false;
        }
        boolean flag = false;
        try {
            // Exactly 3 digits.
            String regex = "^[0-9]{3}$";
            flag = validation(regex, value);
        } catch (Exception e) {
        }
        if (!flag) {
            ToastUtils.show(safeCodeIsWrong);
        }
        return flag;
    }

    /**
     * 验证邮箱地址合法性
     *
     * @param value 邮箱地址
     * @return true 为正确
     */
    public static boolean isEmail(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        boolean flag = false;
        try {
            String regex = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            flag = validation(regex, value);
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 判断邮箱是不是公司邮箱
     *
     * @param value 邮箱
     * @return true 为正确
     */
    public static boolean isCjiaEmail(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        boolean flag = false;
        try {
            // Same local-part rule as isEmail, but only the one fixed domain in the pattern
            // matches, compared case-sensitively.
            String regex = "^\\w+([-+.]\\w+)*@company\\.example$";
            flag = validation(regex, value);
        } catch (Exception e) {
        }
        return flag;
    }
}
