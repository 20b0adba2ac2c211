/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat, which no package registry serves:
 * only the platform name the app hands to OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
