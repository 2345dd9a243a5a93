// Stand-in (stubs/) for the account library's statistics server: data.examplepay.example:8083 (TraceUploader) and
// stats.example:8083 (StatisticsUtils). A POST carries one batch: {"header","DeviceInfo","AppInfo","UserInfo",
// "EventArray"}; the stand-in keeps each batch it takes in memory and answers {"events": how many it holds}, as a
// GET does. Told to refuse (refuse(true)), it answers 503, keeps nothing and counts the refusal. Part of StubServer.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatsServer implements StubServer.Area {
	private final List<JSONObject> batches = new ArrayList<>();
	private volatile boolean refusing;
	private int refused;

	@Override
	public synchronized StubServer.Reply handle(StubServer.Request request) throws Exception {
		if (request.port != 8083 || !(request.host.equals("data.examplepay.example") || request.host.equals("stats.example"))) {
			return null;
		}
		if ("POST".equals(request.method)) {
			if (refusing) {
				refused++;
				return StubServer.Reply.text(503, "refused");
			}
			JSONObject batch = new JSONObject(request.text());
			if (batch.optJSONArray("EventArray") == null || batch.optJSONObject("header") == null) {
				return StubServer.Reply.text(400, "no header or EventArray");
			}
			batches.add(batch);
		}
		return StubServer.Reply.json(new JSONObject().put("events", count()).toString());
	}

	/** The events held, over all batches taken. */
	public synchronized int count() {
		int n = 0;
		for (JSONObject batch : batches) {
			n += batch.optJSONArray("EventArray").length();
		}
		return n;
	}

	/** The batches taken, in order. */
	public synchronized List<JSONObject> batches() {
		return new ArrayList<>(batches);
	}

	/** The events held, in order. */
	public synchronized List<JSONObject> events() {
		List<JSONObject> events = new ArrayList<>();
		for (JSONObject batch : batches) {
			JSONArray array = batch.optJSONArray("EventArray");
			for (int i = 0; i < array.length(); i++) {
				events.add(array.optJSONObject(i));
			}
		}
		return events;
	}

	/** How many batches it has refused. */
	public synchronized int refused() {
		return refused;
	}

	public void refuse(boolean refuse) {
		refusing = refuse;
	}

	public synchronized void clear() {
		batches.clear();
		refused = 0;
	}
}
