/*
 * Stand-in for LiveChat's in-app chat (not served here, and the chat needs LiveChat's server): who the chat is for. asBundle() hands it to ChatWindowActivity as extras.
 */
package com.livechatinc.inappchat;

import android.os.Bundle;

import java.util.Map;

/**
 * Keeps the chat details unchecked; asBundle() writes each under its KEY_ constant, nulls
 * included, plus a nested custom-fields bundle that stays empty for a null map.
 */
public class ChatWindowConfiguration {
	public static final String KEY_LICENCE_NUMBER = "licenceNumber";
	public static final String KEY_GROUP_ID = "groupId";
	public static final String KEY_VISITOR_NAME = "visitorName";
	public static final String KEY_VISITOR_EMAIL = "visitorEmail";
	public static final String KEY_CUSTOM_FIELDS = "customFields";

	private final String licenceNumber;
	private final String groupId;
	private final String visitorName;
	private final String visitorEmail;
	private final Map<String, String> customFields;

	public ChatWindowConfiguration(String licenceNumber, String groupId, String visitorName, String visitorEmail,
			Map<String, String> customFields) {
		this.licenceNumber = licenceNumber;
		this.groupId = groupId;
		this.visitorName = visitorName;
		this.visitorEmail = visitorEmail;
		this.customFields = customFields;
	}

	public Bundle asBundle() {
		Bundle b = new Bundle();
		b.putString(KEY_LICENCE_NUMBER, licenceNumber);
		b.putString(KEY_GROUP_ID, groupId);
		b.putString(KEY_VISITOR_NAME, visitorName);
		b.putString(KEY_VISITOR_EMAIL, visitorEmail);
		Bundle fields = new Bundle();
		if (customFields != null) {
			for (Map.Entry<String, String> e : customFields.entrySet()) {
				fields.putString(e.getKey(), e.getValue());
			}
		}
		b.putBundle(KEY_CUSTOM_FIELDS, fields);
		return b;
	}
}
