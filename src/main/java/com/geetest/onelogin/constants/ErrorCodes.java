package com.geetest.onelogin.constants;

/**
 * The error codes the one-login part reports in the errorCode of a failed result: -201xx for the
 * device checks, -202xx for the flow and the one-login API, -203xx for the auth page, -40x0x for
 * each carrier's pre-fetch and token request.
 */
public final class ErrorCodes {
    public static final String CONNECT_FAILED = "-20101";
    public static final String NO_SIM_CARD = "-20102";
    public static final String NO_NETWORK = "-20103";
    public static final String CANT_GET_OPERATOR = "-20104";
    public static final String UNKNOWN_OPERATOR = "-20105";
    public static final String TIME_OUT = "-20200";
    public static final String API_ERROR = "-20201";
    public static final String PRE_TOKEN_FAILED = "-20202";
    public static final String USER_CANCEL = "-20301";
    public static final String MOBILE_PRE_TOKEN_ERROR = "-40101";
    public static final String MOBILE_REQUEST_TOKEN_ERROR = "-40102";
    public static final String UNICOM_PRE_TOKEN_ERROR = "-40201";
    public static final String UNICOM_REQUEST_TOKEN_ERROR = "-40202";
    public static final String TELECOM_PRE_TOKEN_ERROR = "-40301";
    public static final String TELECOM_REQUEST_TOKEN_ERROR = "-40302";

    private ErrorCodes() {
    }
}
