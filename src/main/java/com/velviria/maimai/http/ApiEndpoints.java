/*
 * Collects every endpoint URL the app calls as string constants built by concatenation from three
 * private bases, plus two mutable global settings. Customer paths hang off the API base. Agent and
 * staff paths share the console base, and the static guide pages use their own base. Several names
 * resolve to identical strings, so editing one of them leaves its twins unchanged.
 */
package com.velviria.maimai.http;

/**
 * API 常量部分
 */

public class ApiEndpoints {
    /**
     * The derived public constants are compile-time constant expressions, so Java inlines them
     * into the classes that use them. Changing a base here only takes effect in those classes
     * after they are recompiled.
     */
    private static final String API_BASE_URL = "https://service.example/api";
    private static final String ADMIN_BASE_URL = "https://console.example";

    /**
     * Base for the guide and cooperation pages just below; it is separate from both API bases.
     */
    private static final String STATIC_BASE_URL = "http://assets.example/static/app";

    public static final String GUIDE_REGISTER_URL = STATIC_BASE_URL + "/guide/register.html";
    public static final String GUIDE_RENT_URL = STATIC_BASE_URL + "/guide/rent.html";
    public static final String GUIDE_INDEX_URL = STATIC_BASE_URL + "/guide/index.html";
    public static final String GUIDE_INSTRUCTION_URL = STATIC_BASE_URL + "/guide/instruction.html";
    public static final String GUIDE_SERVICE_URL = STATIC_BASE_URL + "/guide/service.html";
    public static final String COOPERATION_INDEX_URL = STATIC_BASE_URL + "/cooperation/index.html";

    /**
     * Not final, so any code can flip it at runtime; JsonResultCallback logs every raw response
     * body while it is true.
     */
    public static boolean DEBUG = false;
    /**
     * A plain mutable int with no unit attached in this class; whatever reads it decides how it is
     * applied.
     */
    public static int REQUEST_TIMEOUT = 10;

    public final static String SMS_CODE_URL = API_BASE_URL + "/sms_code";
    public final static String USER_URL = API_BASE_URL + "/user";
    public final static String LOGIN_URL = API_BASE_URL + "/login";
    public final static String USER_PASSWORD_URL = API_BASE_URL + "/user/password";
    public final static String USER_PORTRAIT_URL = API_BASE_URL + "/user/portrait";
    public final static String SELF_URL = API_BASE_URL + "/self";
    public final static String ORDER_URL = API_BASE_URL + "/order";
    /**
     * Equal to ORDER_URL; the two names give the same value.
     */
    public final static String ORDER_ALT_URL = API_BASE_URL + "/order";
    public final static String ORDER_LIST_URL = API_BASE_URL + "/order_list";
    public final static String SERVICE_LIST_URL = API_BASE_URL + "/service_list";
    public final static String SERVICE_URL = API_BASE_URL + "/service";
    /**
     * SERVICE_URL, this constant and SERVICE_THIRD_URL all resolve to the same path under the API
     * base.
     */
    public final static String SERVICE_ALT_URL = API_BASE_URL + "/service";
    public final static String SERVICE_APPRAISAL_URL = API_BASE_URL + "/service/appraisal";
    public final static String DEVICE_URL = API_BASE_URL + "/device";
    public final static String DEVICE_TOKEN_URL = API_BASE_URL + "/device_token";
    public final static String PAY_URL = API_BASE_URL + "/pay";
    public final static String BUDGET_RENEW_URL = API_BASE_URL + "/budget/renew";
    public final static String RENEW_URL = API_BASE_URL + "/renew";

    public final static String NOTIFICATION_LIST_URL = API_BASE_URL + "/notification_list";
    public final static String USER_IDENTIFY_URL = API_BASE_URL + "/user/identify";
    public final static String SERVICE_THIRD_URL = API_BASE_URL + "/service";
    public final static String GROUP_LIST_URL = API_BASE_URL + "/group_list";

    /**
     * Console endpoints start here. This one differs from SMS_CODE_URL in its base and its common
     * prefix.
     */
    public final static String ADMIN_SMS_CODE_URL = ADMIN_BASE_URL + "/common/sms_code";
    public final static String AGENT_PASSWORD_URL = ADMIN_BASE_URL + "/agent/password";
    public final static String AGENT_DEVICE_TOKEN_URL = ADMIN_BASE_URL + "/agent/device_token";
    public final static String AGENT_USER_URL = ADMIN_BASE_URL + "/agent/user";
    public final static String AGENT_BUDGET_URL = ADMIN_BASE_URL + "/agent/budget";
    public final static String AGENT_ORDER_URL = ADMIN_BASE_URL + "/agent/order";
    /**
     * AGENT_ORDER_URL, this constant and AGENT_ORDER_TERTIARY_URL are equal strings.
     */
    public final static String AGENT_ORDER_SECONDARY_URL = ADMIN_BASE_URL + "/agent/order";
    public final static String AGENT_ORDER_TERTIARY_URL = ADMIN_BASE_URL + "/agent/order";
    public final static String AGENT_UNIFIED_ORDER_LIST_URL = ADMIN_BASE_URL + "/agent/unified_order_list";
    public final static String AGENT_LOGIN_URL = ADMIN_BASE_URL + "/agent/login";
    public final static String AGENT_SELF_URL = ADMIN_BASE_URL + "/agent/self";
    public final static String AGENT_BIKE_URL = ADMIN_BASE_URL + "/agent/bike";
    public final static String AGENT_BIKE_BIND_URL = ADMIN_BASE_URL + "/agent/bike/bind";
    public final static String AGENT_ECU_URL = ADMIN_BASE_URL + "/agent/ecu";
    public final static String AGENT_BATTERY_URL = ADMIN_BASE_URL + "/agent/battery";
    public final static String AGENT_BIKE_RETURN_URL = ADMIN_BASE_URL + "/agent/bike/return";
    public final static String AGENT_BATTERY_RETURN_URL = ADMIN_BASE_URL + "/agent/battery/return";
    public final static String AGENT_BIKE_REFUND_URL = ADMIN_BASE_URL + "/agent/bike/refund";
    public final static String AGENT_BATTERY_REFUND_URL = ADMIN_BASE_URL + "/agent/battery/refund";

    /**
     * Staff paths mirror part of the agent set (device_token, login, self, password, order) under
     * a staff prefix on the same console base.
     */
    public final static String STAFF_DEVICE_TOKEN_URL = ADMIN_BASE_URL + "/staff/device_token";
    public final static String STAFF_LOGIN_URL = ADMIN_BASE_URL + "/staff/login";
    public final static String STAFF_SELF_URL = ADMIN_BASE_URL + "/staff/self";
    public final static String STAFF_PASSWORD_URL = ADMIN_BASE_URL + "/staff/password";
    public final static String STAFF_ORDER_URL = ADMIN_BASE_URL + "/staff/order";
    public final static String STAFF_SERVICE_LIST_URL = ADMIN_BASE_URL + "/staff/service_list";
    public final static String STAFF_SERVICE_URL = ADMIN_BASE_URL + "/staff/service";
    public final static String STAFF_SERVICE_PROCESS_URL = ADMIN_BASE_URL + "/staff/service/process";
    /**
     * Equal to STAFF_ORDER_URL.
     */
    public final static String STAFF_ORDER_ALT_URL = ADMIN_BASE_URL + "/staff/order";



}
