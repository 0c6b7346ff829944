/*
 * Error-code strings for two contract failures: no such user, and a contract that no longer exists
 * or is past its term.
 */
package com.talridex.zerobuyphone.utils;

public class ErrorCodeConstants {

    /** 用户信息不存在错误码 */
    public static final String CONTRACT_USER_NOT_EXISTS = "322301";

    /** 合约已不存在或已过合约期 */
    public static final String CONTRACT_NOT_EXISTS_OR_OVER = "322302";
}
