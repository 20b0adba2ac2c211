/*
 * Stand-in for the JPush Android client's cn.jpush.android.service.PushService, which no package
 * registry serves: a plain Service (there is no push connection to keep).
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
