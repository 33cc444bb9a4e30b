/*
 * Central table of server endpoints for the client. Every URL is built once, when the class loads,
 * by appending a fixed path to one base address. Callers pass these constants to the HTTP layer
 * together with the shared API version and the signing suffix below.
 */
package com.cydanex.translator.Constant;

public class BasicConfig {

    /**
     * The base address can be overridden with the translate.server system property, which is read
     * once when the class initializes. It must end with a slash, because every path below is
     * appended without a leading one.
     */
    public static final String SERVER_URL = System.getProperty("translate.server", "http://203.0.113.10:8080/");
    /**
     * Image path prefix, derived from the same base so it follows any override of the server
     * property.
     */
    public static final String SERVER_IMG_URL = SERVER_URL + "translate/i/";

    public static final String LOGIN_URL = SERVER_URL + "translate/api/account/login";
    public static final String REGISTER_URL = SERVER_URL + "translate/api/account/register";
    public static final String LOGOUT = SERVER_URL + "translate/api/account/signout";
    public static final String CHARGE_URL = SERVER_URL + "translate/api/order/account/recharge";
    public static final String ONLIE_PERSION_NUM = SERVER_URL + "translate/api/account/getOnlineUser";
    public static final String CUSTOMER_SUBMIT_ORDER = SERVER_URL + "translate/api/order/create";
    public static final String GET_ORDER = SERVER_URL + "translate/api/order/grab";
    public static final String CANCEL_ORDER = SERVER_URL + "translate/api/order/cancel";
    public static final String PAY_URL = SERVER_URL + "translate/api/order/pay/start";
    public static final String BALANCE_URL = SERVER_URL + "translate/api/order/pay/balance";
    public static final String GET_BALANCE = SERVER_URL + "translate/api/account/getBalance";
    public static final String TRANSFER_URL = SERVER_URL + "translate/api/order/account/transfer";
    public static final String CHECKOUTCASH = SERVER_URL + "translate/api/checkoutcash/checkoutcash";
    public static final String TRANSFER_BY_BALANCE = SERVER_URL + "translate/api/order/account/transfer/balance";
    public static final String TRANSACTION_RECORD = SERVER_URL + "translate/api/order/getAccountRecord";
    public static final String FORGET_PWD = SERVER_URL + "translate/api/account/password/forget";
    public static final String NICKNAME_MODIFY = SERVER_URL + "translate/api/account/nickName/modify";
    public static final String UPLOAD_PIC = SERVER_URL + "translate/api/account/uploadProfileImg";
    public static final String ORDER_COMPLETE = SERVER_URL + "translate/api/order/complete";
    public static final String CHECK_ORDER = SERVER_URL + "translate/api/order/getOrderList";
    public static final String SEX_MODIFY = SERVER_URL + "translate/api/account/sex/modify";
    public static final String PREFER_LANGUAGE = SERVER_URL + "translate/api/account/preferLanguage/set";
    public static final String EVALUATE = SERVER_URL + "translate/api/order/evaluate";
    public static final String FEEDBACK = SERVER_URL + "translate/api/feedback/feedback";
    /**
     * IDENTIFY_PICS and REAL_NAME_SUBMIT resolve to the same URL string, so changing one path does
     * not change the other constant.
     */
    public static final String IDENTIFY_PICS = SERVER_URL + "translate/api/account/identity";
    public static final String REAL_NAME_SUBMIT = SERVER_URL + "translate/api/account/identity";
    public static final String EXCE_LAN_SUBMIT = SERVER_URL + "translate/api/account/chooseLanguage";
    public static final String GET_LANGUAGE = SERVER_URL + "translate/api/language/getLanguage";
    public static final String UNGRAP_ORDER_NUM = SERVER_URL + "translate/api/order/queryUngrapNum";
    public static final String UNGRAP_ORDER = SERVER_URL + "translate/api/order/queryUngrapOrder";
    /**
     * Sent as the apiVer parameter in every request the activities build.
     */
    public static final String API_VER = "1"; //API version
    /**
     * Appended to the login ticket before hashing to form the request key, as EvaluateActivity
     * does with key = MD5(ticket + MD5_STR); changing it changes every key the client sends.
     */
    public static final String MD5_STR = "*&^%$#@!";
}
