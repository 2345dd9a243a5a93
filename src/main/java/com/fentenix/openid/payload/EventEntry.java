/*
 * Holds one statistics event, which toJsonLine renders as a single JSON line stamped with the
 * session id and the current time.
 */
package com.fentenix.openid.payload;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.openid.apppaysystem.Global;

public final class EventEntry {
	public String reserved = "";
	public String eventId = "";
	public String spare = "";
	public Map eventData = null;
	String groupId = "";

	public EventEntry(String eventId, String groupId, Map data) {
		// A null eventId becomes empty. groupId and data are kept as given, null included.
		if (eventId == null)
			eventId = "";
		this.eventId = eventId;
		this.eventData = data;
		this.groupId = groupId;
	}

	public final String toJsonLine() {
		JSONObject data = new JSONObject();
		try {
			// The session id is fetched for each line, not stored in the entry.
			data.put("sessionId", Global.getUUID());
			data.put("eventId", eventId);
			// The key is "groupID" while the field is groupId; a null groupId leaves the key out.
			data.put("groupID", groupId);
			// occurTime is the time the line is built, not the time the entry was created.
			data.put("occurTime", System.currentTimeMillis());

			// A null map leaves out "eventData"; an empty map writes an empty object {}.
			if (eventData != null) {
				JSONObject subData = new JSONObject();
				Iterator iterator = eventData.entrySet().iterator();
				while (iterator.hasNext()) {
					// A null value removes its key instead of writing null, so such entries are
					// dropped from eventData.
					Map.Entry entry = (Map.Entry) iterator.next();
					// Keys are cast to String, so a non-String key throws ClassCastException,
					// which the JSONException catch does not handle.
					subData.put((String) entry.getKey(),
							entry.getValue());
				}

				data.put("eventData", subData);
			}

			// Each result ends in a newline, giving one JSON object per line.
			return data.toString() + "\n";
		} catch (JSONException e) {
			Log.e("EventEntry", "to jason fail why?", e);
		}
		return null;
	}
}
