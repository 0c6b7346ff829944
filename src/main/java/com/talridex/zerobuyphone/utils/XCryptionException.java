/*
 * Checked exception that carries only a message string.
 */
package com.talridex.zerobuyphone.utils;

public class XCryptionException extends Exception {
	
	// 异常（信息）定义
	public XCryptionException(String msg) {
		super(msg);					// 调用超类构造器
	}
}
