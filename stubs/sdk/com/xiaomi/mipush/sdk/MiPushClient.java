/*
 * Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushClient, which no package registry
 * serves. Only the members the app calls. It keeps the registration, the aliases and the
 * subscribed topics per application (keyed by package name), so getAllTopic returns what
 * subscribe / unsubscribe left. There is no push server.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps each package's registration, aliases and topics in a static in-memory map, and never
 * contacts a server. registerPush sets a new random regId only when the package has none or the
 * appId changes, and it reports no result to a receiver as the real client does.
 */
public class MiPushClient {

	private static class State {
		String appId;
		String regId;
		final List<String> aliases = new ArrayList<String>();
		final List<String> topics = new ArrayList<String>();
	}

	private static final Map<String, State> states = new HashMap<String, State>();

	private static synchronized State state(Context context) {
		String key = context.getPackageName();
		State state = states.get(key);
		if (state == null) {
			state = new State();
			states.put(key, state);
		}
		return state;
	}

	public static synchronized void registerPush(Context context, String appId, String appKey) {
		State state = state(context);
		if (state.regId == null || !appId.equals(state.appId)) {
			state.appId = appId;
			state.regId = UUID.randomUUID().toString().replace("-", "");
		}
		Logger.log("registerPush " + appId + ", regId " + state.regId);
	}

	public static synchronized List<String> getAllTopic(Context context) {
		return new ArrayList<String>(state(context).topics);
	}

	public static synchronized List<String> getAllAlias(Context context) {
		return new ArrayList<String>(state(context).aliases);
	}

	public static synchronized void subscribe(Context context, String topic, String category) {
		List<String> topics = state(context).topics;
		if (!topics.contains(topic)) {
			topics.add(topic);
		}
		Logger.log("subscribe " + topic);
	}

	public static synchronized void unsubscribe(Context context, String topic, String category) {
		state(context).topics.remove(topic);
		Logger.log("unsubscribe " + topic);
	}

	public static synchronized void setAlias(Context context, String alias, String category) {
		List<String> aliases = state(context).aliases;
		if (!aliases.contains(alias)) {
			aliases.add(alias);
		}
		Logger.log("setAlias " + alias);
	}

	public static synchronized void unsetAlias(Context context, String alias, String category) {
		state(context).aliases.remove(alias);
		Logger.log("unsetAlias " + alias);
	}
}
