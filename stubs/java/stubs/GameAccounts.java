// Stand-in (stubs/) for the game SDK server's sign-in part, on the same host as GameServer (Config.WEB_DOMAIN):
// fregister, login, logincode, sendsms, tryplay, autologin, loginhistory, delaccout, bind, logout, areabind.
// It keeps in memory the accounts (with their sub-accounts), the login history of each device (X-DEVICE), the
// autokeys it hands out, the SMS codes it "sends" (printed, and kept for its own check) and the game areas. Bodies
// and "data" are 3DES under the session key that X-TOKEN names (GameServer's session helpers); 1001 for an
// unknown token. Part of StubServer.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameAccounts implements StubServer.Area {

	static class Account {
		String userid;
		String digital;
		String account = "";
		String phone = "";
		String passwd = "";
		String area = "";
		boolean askBindPhone;
		/** Sub-accounts: {id, title}; the first one has no title. */
		final List<String[]> games = new ArrayList<>();
	}

	private final SecureRandom random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<>();
	/** Accounts that logged in on each device, latest first. */
	private final Map<String, List<Account>> histories = new HashMap<>();
	/** autokey: {digital, device}. */
	private final Map<String, String[]> autokeys = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	/** The account that each session (token) logged in. */
	private final Map<String, Account> signedIn = new HashMap<>();
	private int next = 100000;

	/** Makes an account as a registration would; returns its digital account. */
	public synchronized String create(String account, String passwd) {
		Account a = newAccount();
		a.account = account;
		a.passwd = passwd;
		return a.digital;
	}

	/** Gives the account one more sub-account (game role) with the given title; returns its id. */
	public synchronized String addSubAccount(String account, String title) {
		String id = String.valueOf(++next);
		find(account).games.add(new String[] {id, title});
		return id;
	}

	/** From now on the account's logins ask it to bind a phone (bindphone "1"). */
	public synchronized void askToBindPhone(String account) {
		find(account).askBindPhone = true;
	}

	/** The last code "sent" to the phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The game area that the account set last. */
	public synchronized String area(String account) {
		return find(account).area;
	}

	public synchronized boolean isSignedIn(String account) {
		return signedIn.containsValue(find(account));
	}

	@Override
	public synchronized StubServer.Reply handle(StubServer.Request request) throws Exception {
		if (!GameServer.HOST.equals(request.host)) {
			return null;
		}
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		switch (name) {
			case "fregister": case "login": case "logincode": case "sendsms": case "tryplay": case "autologin":
			case "loginhistory": case "delaccout": case "bind": case "logout": case "areabind":
				break;
			default:
				return null;
		}
		GameServer server = StubServer.get().area(GameServer.class);
		String token = request.header("X-TOKEN");
		if ("logout".equals(name)) {
			// The SDK sends the token in a plain body and drops its session at once.
			signedIn.remove(GameServer.form(request.text()).get("token"));
			return GameServer.reply("0", "", "");
		}
		String key = server.sessionKey(request);
		if (key == null) {
			return server.unknownToken();
		}
		String device = String.valueOf(request.header("X-DEVICE"));
		Map<String, String> form = request.body.length == 0 ? new HashMap<>() : server.decryptForm(request, key);
		Account account;
		switch (name) {
			case "fregister":
				if (empty(form.get("account")) || empty(form.get("passwd"))) {
					return GameServer.reply("1", "账号和密码不能为空", "");
				}
				if (findOrNull(form.get("account")) != null) {
					return GameServer.reply("1", "账号已存在", "");
				}
				account = newAccount();
				account.account = form.get("account");
				account.passwd = form.get("passwd");
				return signIn(token, device, account, false, key);
			case "login":
				account = findOrNull(form.get("account"));
				if (account == null) {
					return GameServer.reply("1", "账号不存在", "");
				}
				boolean right = form.containsKey("passwd") ? account.passwd.equals(form.get("passwd"))
						: !account.passwd.isEmpty() && md5(account.passwd).equals(form.get("passwdmd5"));
				if (!right) {
					return GameServer.reply("1", "密码错误", "");
				}
				return signIn(token, device, account, false, key);
			case "sendsms":
				String phone = form.get("phone");
				if (phone == null || !phone.matches("1\\d{10}")) {
					return GameServer.reply("1", "手机号码格式错误", "");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(phone, code);
				System.out.println("stand-in SMS to " + form.get("area") + " " + phone + ": 验证码" + code);
				return GameServer.reply("0", "", "");
			case "logincode":
				String sent = smsCodes.get(form.get("phone"));
				if (sent == null || !sent.equals(form.get("vcode"))) {
					return GameServer.reply("1", "验证码错误", "");
				}
				smsCodes.remove(form.get("phone"));
				account = findOrNull(form.get("phone"));
				if (account == null) {
					account = newAccount();
					account.phone = form.get("phone");
				}
				return signIn(token, device, account, false, key);
			case "tryplay":
				account = newAccount();
				account.account = "try" + account.digital;
				account.passwd = String.format("%06d", random.nextInt(1000000));
				return signIn(token, device, account, true, key);
			case "autologin":
				String[] owner = autokeys.get(form.get("autokey"));
				account = owner == null || !owner[1].equals(form.get("deviceid")) ? null : findOrNull(owner[0]);
				if (account == null || !hasGame(account, form.get("user_game_id"))) {
					return GameServer.reply("1", "自动登录已失效，请重新登录", "");
				}
				return signIn(token, device, account, false, key);
			case "loginhistory":
				JSONArray list = new JSONArray();
				for (Account a : history(device)) {
					list.put(new JSONObject().put("digital", a.digital).put("account", a.account).put("phone", a.phone)
							.put("passwdmd5", a.passwd.isEmpty() ? "" : md5(a.passwd))
							.put("gname", String.valueOf(request.header("X-APPID"))).put("area", a.area)
							.put("phone_flag", a.phone.isEmpty() ? "0" : "1"));
				}
				return GameServer.reply("0", "", GameServer.encrypt(list.toString(), key));
			case "delaccout":
				history(device).removeIf(a -> a.digital.equals(form.get("digital")));
				return GameServer.reply("0", "", "");
			case "bind":
				account = signedIn.get(token);
				if (account == null || !hasGame(account, form.get("ugid"))) {
					return GameServer.reply("1", "子账号不存在", "");
				}
				return GameServer.reply("0", "", "");
			default: // areabind
				account = signedIn.get(token);
				if (account == null) {
					return GameServer.reply("1", "请先登录", "");
				}
				account.area = form.get("area");
				return GameServer.reply("0", "", "");
		}
	}

	private StubServer.Reply signIn(String token, String device, Account account, boolean showPasswd, String key) throws Exception {
		signedIn.put(token, account);
		List<Account> history = history(device);
		history.remove(account);
		history.add(0, account);
		String autokey = UUID.randomUUID().toString().replace("-", "");
		autokeys.put(autokey, new String[] {account.digital, device});
		JSONArray games = new JSONArray();
		for (String[] game : account.games) {
			games.put(new JSONObject().put("id", game[0]).put("title", game[1]));
		}
		String bindUrl = "http://" + GameServer.HOST + "/web/bindphone?digital=" + account.digital;
		JSONObject data = new JSONObject().put("userid", account.userid).put("digital", account.digital)
				.put("autokey", autokey).put("account", account.account).put("phone", account.phone)
				.put("passwd", showPasswd ? account.passwd : "").put("username", account.account).put("userface", "")
				.put("user_game_info", games).put("user_game_id", "")
				.put("bindphone", account.askBindPhone && account.phone.isEmpty() ? "1" : "0")
				.put("bindurl", bindUrl).put("bindinfo", "绑定手机，账号更安全").put("bindtitle", "绑定手机");
		return GameServer.reply("0", "", GameServer.encrypt(data.toString(), key));
	}

	private Account newAccount() {
		Account a = new Account();
		a.digital = String.valueOf(++next);
		a.userid = "u" + a.digital;
		a.games.add(new String[] {String.valueOf(++next), ""});
		accounts.add(a);
		return a;
	}

	private List<Account> history(String device) {
		return histories.computeIfAbsent(device, d -> new ArrayList<>());
	}

	private static boolean hasGame(Account account, String id) {
		for (String[] game : account.games) {
			if (game[0].equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** By account name, digital account or phone. */
	private Account findOrNull(String name) {
		if (empty(name)) {
			return null;
		}
		for (Account a : accounts) {
			if (name.equals(a.account) || name.equals(a.digital) || name.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	private Account find(String name) {
		Account a = findOrNull(name);
		if (a == null) {
			throw new IllegalArgumentException("no account " + name);
		}
		return a;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
