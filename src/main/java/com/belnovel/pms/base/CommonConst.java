/*
 * Holds constants shared across the app: request header values, production service addresses,
 * paging defaults, date patterns, storage keys, and status and error codes.
 * DCPMSApplation.configEnv reads the production URLs when the current environment is PRD.
 * CLIENT_ID is the storage key whose empty value makes the application register the device.
 */
package com.belnovel.pms.base;

/**
 * 常用数据定义：
 * <p>
 */
public class CommonConst {

    //***************************************[Config]****************************************
    //***************************************************************************************
    public static final String PRD = "PRD";
    /**
     * Sent as the os field when the device registers.
     */
    public static final String PLATFORM = "android";
    /**
     * APP_CODE, CHANNEL and SUB_CHANNEL go into every request header built by
     * DCPMSApplation.getCjiaHead. SOURCE_CODE is the header's sourceId fallback when no channel
     * meta-data is found.
     */
    public static final String APP_CODE = "DCPMS-Android";//项目编码
    public static final String CHANNEL = "CJIA";//渠道号
    public static final String SUB_CHANNEL = "Android";
    public static final String ALL = "ALL";
    public static final String SOURCE_FROM = "mobilephone";
    public static final String DEFAULT_EXSOURCEID = "CJIA";
    public static final String SOURCE_CODE = "Cjia";
    public static final String CJIA_PHONE = "4000000000";
    public static final String CJIA_KEY = "cjia@com";

    //***************************************[ServerHost]****************************************
    //***************************************************************************************
    public static final String SUCCESS_CODE = "0";//交易成功
    public static final int SUCCESS_CODE_INT = 0;//交易成功
    /**
     * Used only when configEnv sees PRD; other environments take their addresses from the loaded
     * Environment.
     */
    public static final String PRD_ServerURL = "https://mobile.app.example";
    public static final String PRD_SecurityURL = "https://secret.app.example/mobile";
    public static final String PRD_ImageURL = "https://image.app.example";
    public static final String PRD_MessageCollectorServerURL = "http://log.app.example";
    public static final String PRD_MainServerURL = "https://www.app.example";

    //***************************************[Request]****************************************
    //***************************************************************************************
    public static final int PAGE_INDEX = 1;
    public static final int PAGE_SIZE = 10;
    /**
     * Key under which XmlDB keeps the registered client id. An empty stored value makes the
     * application register again and makes the header send NoClientId.
     */
    public static final String CLIENT_ID = "clientId";
    public static final String DESC = "DESC";

    //***************************************[Other]****************************************
    //***************************************************************************************
    public static final int PERMISSION_REQUEST_CODE = 50000;
    /**
     * Patterns use SimpleDateFormat letters. The LOCAL_ ones use dashes or literal characters as
     * separators, while the SERVICE_ ones use slashes.
     */
    public static final String LOCAL_DATETIME_FORMAT = "MM月dd日";
    public static final String LOCAL_DATETIME_FORMAT_YMDHMSS = "yyyy-MM-dd HH:mm:ss";
    public static final String LOCAL_DATETIME_FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
    public static final String LOCAL_DATETIME_FORMAT_YMD = "yyyy-MM-dd";
    public static final String LOCAL_DATETIME_FORMAT_HM = "HH:mm";
    public static final String LOCAL_DATETIME_FORMAT_YYYY_MM = "yyyy年MM月";
    public static final String LOCAL_DATETIME_FORMAT_MD = "MM-dd";
    public static final String LOCAL_DATETIME_FORMAT_MM = "MM月";
    public static final String LOCAL_DATETIME_FORMAT_Y = "yyyy年";
    public static final String SERVICE_DATETIME_FORMAT = "yyyy/MM/dd";
    public static final String SERVICE_DATETIME_FORMAT_FULL = "yyyy/MM/dd HH:mm:ss";
    public static final int DELAYED = 400;
    public static final String FORCE_UPDATE = "1";
    public static final int DATA_4_REFRESH = 0;
    public static final int DATA_4_LOADMORE = 1;

    public static final String CKO = "CKO";
    public static final String CKI = "CKI";
    public static final String CFM = "CFM";
    public static final String StatusDBL = "DBL";
    public static final String StatusLBL = "LBL";
    public static final String StatusEBL = "EBL";

    public static final String DBK = "DBK";
    public static final String DON = "DON";
    /**
     * The stored key keeps its current spelling, since changing the string would orphan values
     * already saved under it.
     */
    public static final String key_IS_FRIST_START_APP = "isFristStartApp";
    public static final String key_SERVICE_CENTER_PHONE = "key_service_center_phone";
    /**
     * Relative hybrid page paths; the part after '#' is a fragment, so it selects a route inside
     * the page rather than a server path.
     */
    public static final String URL_HYBRID_ROUTER = "router/index.html#/router";
    public static final String URL_HYBRID_MESSAGE = "message/index.html#/message/messageList";
    public static final String WAKEUP_WEB_URL = "url";
    public static final String WAKEUP_WEB_TITLE = "title";

    /**
     * These three are not final, so code elsewhere can reassign them at run time.
     */
    public static int HOME_ENTRANCE_TYPE_ORDER = 1;
    public static int HOME_ENTRANCE_TYPE_REMARK = 2;
    public static int HOME_ENTRANCE_TYPE_LOOK = 3;

    public static final int ERROR_CODE_BIZ_RESTART_LOGIN = -401;
    public static final int ERROR_CODE_TOKEN_INVALID = 15030003;

}
