// Stand-in (stubs/) for the payment gateway that the payment plug-in (com.bramelio.plugin) talks to,
// PluginConfig.GATEWAY_URL (gateway.bramelio.example). It keeps the orders in memory, keyed by order number:
// POST /order/init stores the order and answers the channel list (agentList "code|name,...", the codes that
// the order's payChannelType asks for, all when empty) and, for QQ (13), the payVoucher URL of the QQ wap page;
// GET /qq/wap is that page, which jumps to mqqapi://; POST /trade/query answers the order's transStatus, and so
// does POST /card/pay, the bank-card SDK's payment of the order with a card (mhtOrderNo, pan). It is
// billing: an order stays unpaid (A002) unless a test's own call to markPaid sets it paid (A001).
package stubs;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayGateway implements StubServer.Area {
	static final String HOST = "gateway.bramelio.example";
	private static final Map<String, String> CHANNELS = new LinkedHashMap<>();

	static {
		CHANNELS.put("2", "银联卡支付");
		CHANNELS.put("3", "支付宝");
		CHANNELS.put("4", "微信支付");
		CHANNELS.put("13", "QQ钱包");
	}

	/** Paid state by order number. */
	private final Map<String, Boolean> orders = new ConcurrentHashMap<>();

	/** The test's own call: the order is paid. */
	public void markPaid(String mhtOrderNo) {
		orders.put(mhtOrderNo, true);
	}

	@Override
	public StubServer.Reply handle(StubServer.Request request) throws Exception {
		if (!HOST.equals(request.host)) {
			return null;
		}
		Map<String, String> params = request.params();
		String orderNo = params.getOrDefault("mhtOrderNo", "");
		JSONObject answer = new JSONObject();
		switch (request.path) {
		case "/order/init":
			if (orderNo.isEmpty() || !params.getOrDefault("mhtOrderAmt", "").matches("[1-9][0-9]*")) {
				return StubServer.Reply.json(answer.put("respCode", "E001").put("respMsg", "订单信息不全").toString());
			}
			orders.putIfAbsent(orderNo, false);
			String asked = params.getOrDefault("payChannelType", "");
			StringBuilder agentList = new StringBuilder();
			for (Map.Entry<String, String> channel : CHANNELS.entrySet()) {
				if (asked.isEmpty() || ("," + asked + ",").contains("," + channel.getKey() + ",")) {
					agentList.append(agentList.length() > 0 ? "," : "").append(channel.getKey()).append('|').append(channel.getValue());
				}
			}
			answer.put("respCode", "00").put("respMsg", "成功").put("agentList", agentList.toString());
			if (("," + agentList).contains(",13|")) {
				answer.put("payVoucher", "http://" + HOST + "/qq/wap?mhtOrderNo=" + URLEncoder.encode(orderNo, StandardCharsets.UTF_8));
			}
			return StubServer.Reply.json(answer.toString());
		case "/qq/wap":
			String jump = "mqqapi://forward/url?src_type=web&mhtOrderNo=" + URLEncoder.encode(orderNo, StandardCharsets.UTF_8);
			return new StubServer.Reply(200, "text/html; charset=utf-8",
					("<html><body><script>location.href='" + jump + "';</script></body></html>").getBytes(StandardCharsets.UTF_8));
		case "/card/pay":
		case "/trade/query":
			Boolean paid = orders.get(orderNo);
			if (paid == null) {
				return StubServer.Reply.json(answer.put("respCode", "E002").put("respMsg", "订单不存在").toString());
			}
			return StubServer.Reply.json(answer.put("respCode", "00").put("mhtOrderNo", orderNo).put("transStatus", paid ? "A001" : "A002").toString());
		default:
			return StubServer.Reply.text(404, "no such path on the payment gateway: " + request.path);
		}
	}
}
