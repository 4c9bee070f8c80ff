/*
 * Keeps Adjust attribution data and the Adjust device id in one shared instance, and answers
 * polled lookups from cached fields. init configures the SDK. Its attribution-changed listener
 * copies fields from the nested install-referrer JSON into the m_FB_ overrides and sets
 * m_IsAttributionChanged. init also registers lifecycle forwarding and starts asynchronous reads
 * of the attribution and the adid. Lookups return "" until those reads have delivered, and a
 * missing cache value starts a new read, so callers are expected to ask again later.
 */
package com.nortatro.triple.match.legend.gp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustMgr {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static AdjustMgr instance = null;
	/**
	 * Set only by the attribution-changed listener; until then getAdjustAttribution answers "" for
	 * every key.
	 */
	private boolean m_IsAttributionChanged = false;

	/**
	 * The four m_FB_ fields, when non-empty, take priority over the matching Adjust network,
	 * campaign, adgroup and creative values.
	 */
	private String m_FB_Network = "";
	private String m_FB_Campaign = "";
	private String m_FB_Adgroup = "";
	private String m_FB_Creative = "";

	/**
	 * True while an Adjust.getAttribution request is pending, so repeated lookups do not start
	 * duplicate requests.
	 */
	private boolean m_IsLoadAttribution = false;
	private AdjustAttribution m_AdjustAttribution = null;

	/**
	 * Same pending-request guard as m_IsLoadAttribution, here for the adid read.
	 */
	private boolean m_IsLoadAdid = false;
	private String m_Adid = "";

	public static AdjustMgr getInstance() {
		if(instance == null) {
			instance = new AdjustMgr();
		}
		return instance;
	}

	public String getAttribution(String attributionKey) {
		return getAdjustAttribution(attributionKey);
	}

	/**
	 * Example: with the listener fired, the attribution cached, m_FB_Network empty and
	 * attribution.network "Organic", the key "user_network" returns "Organic".
	 */
	private String getAdjustAttribution(String attributionKey) {
		if(attributionKey.isEmpty()) {
			return "";
		}
		if(!m_IsAttributionChanged) {
			return "";
		}
		// The change has been signalled but nothing is cached yet, so a read is started and this
		// call answers ""; a later call can then succeed.
		if(m_AdjustAttribution == null) {
			getAttribution();
			return "";
		}
		// Keys that match no case fall through to the "" below.
		switch (attributionKey) {
			case "user_tracktoken":
				return (m_AdjustAttribution.trackerToken != null) ? m_AdjustAttribution.trackerToken : "";
			case "user_network":
				if (!TextUtils.isEmpty(m_FB_Network)) {
					return m_FB_Network;
				}
				else {
					return (m_AdjustAttribution.network != null) ? m_AdjustAttribution.network : "";
				}
			case "user_campaign":
				if (!TextUtils.isEmpty(m_FB_Campaign)) {
					return m_FB_Campaign;
				}
				else {
					return (m_AdjustAttribution.campaign != null) ? m_AdjustAttribution.campaign : "";
				}
			case "user_adgroup":
				if (!TextUtils.isEmpty(m_FB_Adgroup)) {
					return m_FB_Adgroup;
				}
				else {
					return (m_AdjustAttribution.adgroup != null) ? m_AdjustAttribution.adgroup : "";
				}
			case "user_creative":
				if (!TextUtils.isEmpty(m_FB_Creative)) {
					return m_FB_Creative;
				}
				else {
					return (m_AdjustAttribution.creative != null) ? m_AdjustAttribution.creative : "";
				}

			case "costType":
				return (m_AdjustAttribution.costType != null) ? m_AdjustAttribution.costType : "";
			case "costAmount":
				return (m_AdjustAttribution.costAmount != null) ? m_AdjustAttribution.costAmount.toString() : "";
			case "costCurrency":
				return (m_AdjustAttribution.costCurrency != null) ? m_AdjustAttribution.costCurrency : "";
		}
		return "";
	}

	public void init(Context context) {
		String appToken = "YOUR_ADJUST_APP_TOKEN";

		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(context, appToken, environment);
		config.setFbAppId("YOUR_FB_APP_ID");

		//设置默认的渠道id
		config.setDefaultTracker(appToken);

		//设置归因回调
		config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution attribution) {
				// A null attribution skips parsing, but the change flag below is still set.
				if(attribution != null) {
					JSONObject jsonObject = extractFBInstallReferrerJSON(attribution);
					if (jsonObject != null ) {
						try {
							// The referrer object holds a second JSON string under
							// fb_install_referrer, which is parsed again. Each absent key resets
							// its field to "", so values from an earlier callback do not linger.
							if (jsonObject.has("fb_install_referrer")) {
								String fbInstallReferrerString = jsonObject.getString("fb_install_referrer");
								JSONObject fbInstallReferrer = new JSONObject(fbInstallReferrerString);
								if (fbInstallReferrer.has("publisher_platform")) {
									m_FB_Network = fbInstallReferrer.getString("publisher_platform");
								}
								else {
									m_FB_Network = "";
								}
								if (fbInstallReferrer.has("ad_objective_name")) {
									m_FB_Creative = fbInstallReferrer.getString("ad_objective_name");
								}
								else {
									m_FB_Creative = "";
								}
								if (fbInstallReferrer.has("campaign_group_name")) {
									m_FB_Campaign = fbInstallReferrer.getString("campaign_group_name");
								}
								else {
									m_FB_Campaign = "";
								}
								if (fbInstallReferrer.has("adgroup_name")) {
									m_FB_Adgroup = fbInstallReferrer.getString("adgroup_name");
								}
								else {
									m_FB_Adgroup = "";
								}
							}
						} catch (JSONException e) {
							// If parsing fails partway, fields assigned before the failure keep
							// their new values and the rest keep their old ones.
							e.printStackTrace();
						}
					}
				}
				m_IsAttributionChanged = true;
			}
		});


		//设置deep link回调
		config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
			public boolean launchReceivedDeeplink(Uri deeplink) {
				// Returning true asks the SDK to open the deferred deep link it received.
				return true;
			}
		});

		//初始化
		Adjust.initSdk(config);

		// Needs MultiDexApplication.instance to be set already; from then on every activity's
		// resume and pause reach Adjust.
		MultiDexApplication.instance.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

		// Both reads start right after setup so the caches can fill before the first lookup.
		getAttribution();
		getAdid();
	}

	/**
	 * Returns null when the attribution has no referrer or the referrer is not valid JSON; the
	 * parse error is logged.
	 */
	public JSONObject extractFBInstallReferrerJSON(final AdjustAttribution attribution) {
		// No Facebook install referrer for this attribution
		if (attribution.fbInstallReferrer == null) {
			return null;
		}
		try {
			return new JSONObject(attribution.fbInstallReferrer);

		} catch (JSONException e) {
			Log.d("example", e.getMessage());
		}

		return null;
	}

	/**
	 * The first call starts the read and returns "". Calls made while it is pending also return
	 * "". If the callback delivers an empty or null id, the next call requests it again.
	 */
	public String getAdid() {
		if(!TextUtils.isEmpty(m_Adid)) {
			return m_Adid;
		}

		if(m_IsLoadAdid) {
			return "";
		}

		m_IsLoadAdid = true;

		Adjust.getAdid(new OnAdidReadListener() {
			@Override
			public void onAdidRead(String adid) {
				m_IsLoadAdid = false;
				m_Adid = adid;
			}
		});
		return "";
	}

	/**
	 * Forwards pause and resume of every activity to Adjust; the other lifecycle events are
	 * ignored.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityDestroyed(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {}
	}

	/**
	 * Does nothing while a read is pending. A null result is stored as is, which makes
	 * getAdjustAttribution request it again.
	 */
	private void getAttribution() {
		if(m_IsLoadAttribution) {
			return;
		}
		m_IsLoadAttribution = true;
		Adjust.getAttribution(new OnAttributionReadListener() {
			@Override
			public void onAttributionRead(AdjustAttribution attribution) {
				m_IsLoadAttribution = false;
				m_AdjustAttribution = attribution;
			}
		});
	}
}
