/*
 * Stand-in for the JPush Android client's cn.jpush.android.service.DownloadService, which no
 * package registry serves: a plain Service (there is nothing to download).
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
