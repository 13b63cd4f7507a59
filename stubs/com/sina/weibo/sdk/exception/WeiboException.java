package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's error type (the sign-in service can't be had here).
 */
public class WeiboException extends RuntimeException {
}
