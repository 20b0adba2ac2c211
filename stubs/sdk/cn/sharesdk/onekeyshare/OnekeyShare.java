/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare, which no package registry serves.
 * It keeps the title, text, image url, url and platform, and show(Context) hands them on as a
 * plain ACTION_SEND chooser, so the share is seen leaving the app (no WeChat client, no Mob server).
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private String platform;
	private boolean ssoDisabled = false;

	/** Authorise through the web page rather than the platform's own client (no client here). */
	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (url != null) {
			body.append(body.length() > 0 ? "\n" : "").append(url);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		send.putExtra("imageUrl", imageUrl);
		send.putExtra("platform", platform);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
