// Stand-in (stubs/) for the game SDK server's pay endpoints (Config.WEB_DOMAIN): /sdk/zypay and /sdk/zypayjs
// take the game's order (3DES form "gdata={...}" under the session that X-TOKEN names), record it under an
// order number of their own and answer (3DES) the payment plug-in's orderInfo (appId, mhtOrderNo, mhtOrderName,
// mhtOrderAmt in fen, merchantName, payChannelType = the request's channel) and the orderData handed back to
// the game; /sdk/coin answers the session's balance (3DES {coin, bonus}); /sdk/custompay is the pay page whose
// links call the page's ffsdk pay methods. Paying is the gateway's (PayGateway): nothing here marks an order
// paid. Part of StubServer, next to GameServer for the same host.
package stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GamePay implements StubServer.Area {
	static final String APP_ID = "ff001";
	static final String MERCHANT_NAME = "游戏商户";

	/** The recorded orders (the game's order fields) by the server's order number. */
	private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
	/** The server's order number by the game's order number. */
	private final Map<String, String> orderNumbers = new ConcurrentHashMap<>();
	/** coin and bonus by session token. */
	private final Map<String, String[]> balances = new ConcurrentHashMap<>();
	private final AtomicLong sequence = new AtomicLong();

	/** The server's order number for the game's order, null when it was not recorded. */
	public String orderNo(String gameOrderNo) {
		return orderNumbers.get(gameOrderNo);
	}

	/** Holds the balance of the account on the session that the token names. */
	public void setBalance(String token, String coin, String bonus) {
		balances.put(token, new String[] {coin, bonus});
	}

	@Override
	public StubServer.Reply handle(StubServer.Request request) throws Exception {
		if (!GameServer.HOST.equals(request.host)) {
			return null;
		}
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		if (!name.equals("zypay") && !name.equals("zypayjs") && !name.equals("coin") && !name.equals("custompay")) {
			return null;
		}
		if (name.equals("custompay")) {
			return customPay(request);
		}
		GameServer server = StubServer.get().area(GameServer.class);
		String key = server.sessionKey(request);
		if (key == null) {
			return server.unknownToken();
		}
		if (name.equals("coin")) {
			String[] balance = balances.getOrDefault(request.header("X-TOKEN"), new String[] {"0", "0"});
			return GameServer.reply("0", "", GameServer.encrypt(new JSONObject().put("coin", balance[0]).put("bonus", balance[1]).toString(), key));
		}
		Map<String, String> form = server.decryptForm(request, key);
		JSONObject game = new JSONObject(form.getOrDefault("gdata", "{}"));
		String amount = game.optString("gorderAmt");
		if (game.optString("gorderNo").isEmpty() || !amount.matches("[1-9][0-9]*")) {
			return GameServer.reply("1", "订单信息不全", "");
		}
		String orderNo = "ZY" + System.currentTimeMillis() + sequence.incrementAndGet();
		orders.put(orderNo, game);
		orderNumbers.put(game.optString("gorderNo"), orderNo);
		JSONObject orderInfo = new JSONObject().put("appId", APP_ID).put("mhtOrderNo", orderNo)
				.put("mhtOrderName", game.optString("gorderName")).put("mhtOrderAmt", amount)
				.put("merchantName", MERCHANT_NAME).put("payChannelType", game.optString("payChannelType"));
		JSONObject orderData = new JSONObject().put("orderNo", orderNo).put("gorderNo", game.optString("gorderNo"))
				.put("gorderAmt", amount).put("gorderExt", game.optString("gorderExt"));
		JSONObject data = new JSONObject().put("orderInfo", orderInfo.toString()).put("orderData", orderData.toString());
		return GameServer.reply("0", "", GameServer.encrypt(data.toString(), key));
	}

	/** The pay page for the order in the query: one link a channel, each calling the page's ffsdk method. */
	private StubServer.Reply customPay(StubServer.Request request) {
		Map<String, String> query = request.params();
		String args = "'" + js(query.get("orderId")) + "','" + js(query.get("pName")) + "','" + js(query.get("money"))
				+ "','" + js(query.get("extInfo")) + "'";
		StringBuilder page = new StringBuilder("<html><head><meta charset='utf-8'><script>")
				.append("function rechargeCallback(code,msg,data){if(code=='0'){ffsdk.onPaySuccess(code,decodeURIComponent(msg),")
				.append("decodeURIComponent(data));}}</script></head><body>")
				.append("<p>").append(query.get("pName")).append(' ').append(query.get("money")).append("</p>");
		String[][] links = {{"ff_alipay", "支付宝"}, {"ff_wxpay", "微信支付"}, {"ff_unpay", "银行卡"}, {"ff_qqpay", "QQ钱包"}};
		for (String[] link : links) {
			page.append("<a href='javascript:ffsdk.").append(link[0]).append('(').append(args).append(")'>").append(link[1]).append("</a><br>");
		}
		page.append("<a href='javascript:ffsdk.ff_closeWeb()'>关闭</a></body></html>");
		return new StubServer.Reply(200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String js(String value) {
		return value == null ? "" : value.replace("'", "\\'");
	}
}
