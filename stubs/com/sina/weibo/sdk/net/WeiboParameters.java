package com.sina.weibo.sdk.net;

/**
 * Stand-in for the Weibo SDK's request parameters (the sign-in service can't be had here): type only.
 */
public class WeiboParameters {
}
