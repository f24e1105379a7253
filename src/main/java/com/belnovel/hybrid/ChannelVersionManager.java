/*
 * Validates and compares three-part x.y.z version strings and tests an app version against a
 * channel's upgrade rule. isVersionCorrect checks the format, compareVersion orders two versions
 * part by part as numbers and returns one of the VERSION_ constants, and isVersionInRule combines
 * both to match a version against each entry of a comma-separated rule.
 */
package com.belnovel.hybrid;

import com.belnovel.hybrid.utils.L;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 执行频道版本号相关的逻辑
 */

public class ChannelVersionManager {
    /**
     * Return codes of compareVersion, describing the first argument relative to the second.
     */
    public static final int VERSION_GREATER = 0;
    public static final int VERSION_EQUAL = 1;
    public static final int VERSION_LESS = 2;

    public static final String SEPARATOR_COMMA = ",";
    /**
     * A regex because String.split takes a pattern, in which a bare dot would match any character.
     */
    public static final String SEPARATOR_DOT = "\\.";
    public static final String SEPARATOR_TILDE = "~";

    /**
     * 判断输入的版本号是否是由数字和“.”组成的合法版本号
     * @param version: 待判断的版本号
     * @return 版本号正确返回true, 错误返回false
     */
    public boolean isVersionCorrect(String version) {
        String regex = "^[0-9]{1,4}\\.[0-9]{1,4}\\.[0-9]{1,4}$";
        Pattern regexp = Pattern.compile(regex);
        Matcher matcher = regexp.matcher(version);
        if (matcher.matches()) {
            L.d(version + "版本号正确性校验【√】");
            return true;
        } else {
            L.d(version + "版本号正确性校验【✘】");
            return false;
        }
    }

    /**
     * 判断版本号是否在升级标准下
     * @param version 应用版本
     * @param rule    升级规则
     * @return 符合升级规则返回true
     */
    public boolean isVersionInRule(String version, String rule) {
        // Entries are one version or a low~high range with inclusive bounds in either order; the
        // first match returns true. Example: rule 1.0.0,2.3.0~2.0.0 with version 2.1.5 fails the
        // first entry, then orders the range to 2.0.0..2.3.0 and returns true.
        String[] regions = rule.split(SEPARATOR_COMMA);

        for (int i = 0; i < regions.length; i++) {
            String[] versions = regions[i].split(SEPARATOR_TILDE);
            if (versions.length == 1) {
                // A single version matches only exactly.
                if (isVersionCorrect(versions[0]) && compareVersion(version, versions[0]) == VERSION_EQUAL) {
                    L.d("本地版本号与规则内的目标版本号相同");
                    return true;
                }
            } else if (versions.length == 2) {
                // A range with a malformed bound is skipped rather than failing the whole rule.
                if (!isVersionCorrect(versions[0]) || !isVersionCorrect(versions[1])) {
                    continue;
                }

                String lowVersion;
                String highVersion;
                if (compareVersion(versions[0], versions[1]) == VERSION_LESS) {
                    lowVersion = versions[0];
                    highVersion = versions[1];
                } else if (compareVersion(versions[0], versions[1]) == VERSION_GREATER) {
                    lowVersion = versions[1];
                    highVersion = versions[0];
                } else {
                    lowVersion = versions[0];
                    highVersion = versions[0];
                }

                // This identity test is true only when the equal-bounds branch put the same string
                // object in both variables.
                if (lowVersion == highVersion) {
                    if (compareVersion(version, lowVersion) == VERSION_EQUAL) {
                        L.d("区间版本一致, 本地版本号与目标版本号相同");
                        return true;
                    }
                } else if (compareVersion(lowVersion, version) == VERSION_GREATER || compareVersion(version, highVersion) == VERSION_GREATER) {
                    L.d("本地版本不需要升级");
                } else {
                    L.d("本地版本需要升级");
                    return true;
                }
            } else {
                // Entries with more than one tilde are logged and ignored.
                L.e("升级规则不合法");
            }
        }

        return false;
    }

    /**
     * 比较两个版本号的大小
     *
     * @param arg1
     * @param arg2
     * @return 返回值0表示arg1>arg2, 返回1表示arg1=arg2, 返回2表示arg1<arg2
     */
    public int compareVersion(String arg1, String arg2) {
        // Both arguments need at least three numeric parts; any further parts are ignored.
        // Comparison is numeric, so 1.2.10 is GREATER than 1.2.9, unlike string order.
        String[] arg1Parts = arg1.split(SEPARATOR_DOT);
        String[] arg2Parts = arg2.split(SEPARATOR_DOT);

        if (Integer.parseInt(arg1Parts[0]) < Integer.parseInt(arg2Parts[0])) {
            L.d(String.format("arg1主版本号：%s < arg2主版本号：%s", arg1, arg2));
            return VERSION_LESS;
        } else if (Integer.parseInt(arg1Parts[0]) == Integer.parseInt(arg2Parts[0])) {
            if (Integer.parseInt(arg1Parts[1]) < Integer.parseInt(arg2Parts[1])) {
                L.d(String.format("主版本号相同,arg1次版本号：%s < arg2次版本号：%s", arg1, arg2));
                return VERSION_LESS;
            } else if (Integer.parseInt(arg1Parts[1]) == Integer.parseInt(arg2Parts[1])) {
                if (Integer.parseInt(arg1Parts[2]) < Integer.parseInt(arg2Parts[2])) {
                    L.d(String.format("主次版本号相同,arg1修订号：%s < arg2修订号：%s", arg1, arg2));
                    return VERSION_LESS;
                } else if (Integer.parseInt(arg1Parts[2]) == Integer.parseInt(arg2Parts[2])) {
                    L.d("主次版本号修订号均相同");
                    return VERSION_EQUAL;
                } else {
                    L.d(String.format("主次版本号相同,arg1修订号：%s > arg2修订号：%s", arg1, arg2));
                    return VERSION_GREATER;
                }
            } else {
                L.d(String.format("主版本号相同,arg1次版本号：%s > arg2次版本号：%s", arg1, arg2));
                return VERSION_GREATER;
            }
        } else {
            L.d(String.format("arg1主版本号：%s > arg2主版本号：%s", arg1, arg2));
            return VERSION_GREATER;
        }
    }
}
