/*
 * Mutable holder for one authentication attempt, with a plain getter and setter for each field
 * except oneloginOperator, which has only a getter. It has no logic of its own.
 * SuccessResultBuilder and ResultJsonBuilder read it to fill their JSON, mapping customId to
 * app_id, operator to operatorType and processId to process_id. Only state and timeout are
 * volatile, so they are the only fields whose updates other threads see without locking; the other
 * fields depend on how callers hand the object between threads.
 */
package com.geetest.onelogin.model;

import com.geetest.onelogin.listener.AbstractOneLoginListener;

/**
 * One pre-fetch and the token request that follows it: what the caller gave (app id, timeout,
 * listener), what the one-login API answered (process id, the carrier's credentials)
 * and what the carrier answered (number, access code, token), with the flags of the race.
 */
public class AuthSession {
    /**
     * Sent as app_id in every success and failure result, not under its own name.
     */
    private String customId;
    private String apiServer;
    /**
     * Stored as given: nothing here checks its unit or range.
     */
    private int sdkTimeout;
    private boolean debug;
    private AbstractOneLoginListener listener;
    private String oneloginOperator;
    private String operator;
    private String random;
    private String processId;
    private String tokenId;
    private String tokenKey;
    /**
     * volatile makes a write visible to other threads at once, but a read followed by a set is
     * still two steps, so two threads can both see false and both set it.
     */
    private volatile boolean state;
    /**
     * Volatile like state, for the same cross-thread reads, and it has the same check-then-set
     * limit.
     */
    private volatile boolean timeout;
    private boolean preTokenSuccess;
    private boolean requestTokenSuccess;
    /**
     * Copied as pre_token_time into the pre-fetch success result.
     */
    private long preGetTokenTime;
    /**
     * Copied as request_token_time into the token success result.
     */
    private long requestTokenTime;
    private long accessCodeExpireTime;
    /**
     * Becomes msg in both success results; failure results take msg from their detail instead.
     */
    private String message;
    /**
     * Becomes number in the pre-fetch success result.
     */
    private String number;
    private String accessCode;
    /**
     * Optional: tokenSuccess writes it as authcode only when it is neither null nor empty.
     */
    private String gwAuth;
    private String ctPreResult;
    /**
     * Becomes token in the token success result.
     */
    private String token;

    public String getCustomId() { return customId; }
    public void setCustomId(String customId) { this.customId = customId; }
    public String getApiServer() { return apiServer; }
    public void setApiServer(String apiServer) { this.apiServer = apiServer; }
    public int getSdkTimeout() { return sdkTimeout; }
    public void setSdkTimeout(int sdkTimeout) { this.sdkTimeout = sdkTimeout; }
    public boolean isDebug() { return debug; }
    public void setDebug(boolean debug) { this.debug = debug; }
    public AbstractOneLoginListener getListener() { return listener; }
    public void setListener(AbstractOneLoginListener listener) { this.listener = listener; }
    public String getOneloginOperator() { return oneloginOperator; }
    public String getOperator() { return operator; }
    public void setOperator(String operator) { this.operator = operator; }
    public String getRandom() { return random; }
    public void setRandom(String random) { this.random = random; }
    public String getProcessId() { return processId; }
    public void setProcessId(String processId) { this.processId = processId; }
    public String getTokenId() { return tokenId; }
    public void setTokenId(String tokenId) { this.tokenId = tokenId; }
    public String getTokenKey() { return tokenKey; }
    public void setTokenKey(String tokenKey) { this.tokenKey = tokenKey; }
    public boolean isState() { return state; }
    public void setState(boolean state) { this.state = state; }
    public boolean isTimeout() { return timeout; }
    public void setTimeout(boolean timeout) { this.timeout = timeout; }
    public boolean isPreTokenSuccess() { return preTokenSuccess; }
    public void setPreTokenSuccess(boolean preTokenSuccess) { this.preTokenSuccess = preTokenSuccess; }
    public boolean isRequestTokenSuccess() { return requestTokenSuccess; }
    public void setRequestTokenSuccess(boolean requestTokenSuccess) { this.requestTokenSuccess = requestTokenSuccess; }
    public long getPreGetTokenTime() { return preGetTokenTime; }
    public void setPreGetTokenTime(long preGetTokenTime) { this.preGetTokenTime = preGetTokenTime; }
    public long getRequestTokenTime() { return requestTokenTime; }
    public void setRequestTokenTime(long requestTokenTime) { this.requestTokenTime = requestTokenTime; }
    public long getAccessCodeExpireTime() { return accessCodeExpireTime; }
    public void setAccessCodeExpireTime(long accessCodeExpireTime) { this.accessCodeExpireTime = accessCodeExpireTime; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getAccessCode() { return accessCode; }
    public void setAccessCode(String accessCode) { this.accessCode = accessCode; }
    public String getGwAuth() { return gwAuth; }
    public void setGwAuth(String gwAuth) { this.gwAuth = gwAuth; }
    public String getCtPreResult() { return ctPreResult; }
    public void setCtPreResult(String ctPreResult) { this.ctPreResult = ctPreResult; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
