/*
 * Builds an immutable notification button from a JSON object, returning null when the object
 * cannot make a usable button. The id and label must be non-empty and the action must name an
 * ActionType. URL and DEEPLINK buttons also need a target url, while an unknown style falls back
 * to DEFAULT.
 */
package com.pushwoosh.notification;

import android.text.TextUtils;

import org.json.JSONObject;

public class ActionButton
{
	public enum ActionType
	{
		OPEN,
		URL,
		DEEPLINK,
		CUSTOM
	}

	public enum Style
	{
		DEFAULT,
		DESTRUCTIVE
	}

	private final String id;
	private final String label;
	private final ActionType action;
	private final String url;
	private final Style style;

	private ActionButton(String id, String label, ActionType action, String url, Style style)
	{
		this.id = id;
		this.label = label;
		this.action = action;
		this.url = url;
		this.style = style;
	}

	static ActionButton fromJson(JSONObject jsonObject)
	{
		// isNull is true for both a missing key and a JSON null, so either case becomes Java null
		// here.
		String id = jsonObject.isNull("id") ? null : jsonObject.optString("id");
		String label = jsonObject.isNull("label") ? null : jsonObject.optString("label");
		String actionValue = jsonObject.isNull("action") ? null : jsonObject.optString("action");

		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(label))
		{
			return null;
		}

		ActionType action = null;

		if (actionValue != null)
		{
			for (ActionType type : ActionType.values())
			{
				// Matching ignores case, so "deeplink" selects DEEPLINK; a value matching no
				// constant leaves action null.
				if (type.name().equalsIgnoreCase(actionValue))
				{
					action = type;

					break;
				}
			}
		}

		if (action == null)
		{
			return null;
		}

		String url = jsonObject.isNull("url") ? null : jsonObject.optString("url");

		// URL and deeplink buttons are useless without a target
		if ((action == ActionType.URL || action == ActionType.DEEPLINK) && TextUtils.isEmpty(url))
		{
			return null;
		}

		String styleValue = jsonObject.isNull("style") ? null : jsonObject.optString("style");
		Style style = Style.DEFAULT;

		if (styleValue != null)
		{
			// Unlike the action, an unrecognised style does not reject the button; it keeps
			// DEFAULT.
			for (Style styleEnumValue : Style.values())
			{
				if (styleEnumValue.name().equalsIgnoreCase(styleValue))
				{
					style = styleEnumValue;

					break;
				}
			}
		}

		// An empty url is stored as null, e.g. an OPEN button with url "" yields getUrl() == null.
		return new ActionButton(id, label, action, TextUtils.isEmpty(url) ? null : url, style);
	}

	public ActionType getAction()
	{
		return action;
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public Style getStyle()
	{
		return style;
	}

	public String getUrl()
	{
		return url;
	}
}
