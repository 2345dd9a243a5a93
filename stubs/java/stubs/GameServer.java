// Stand-in (stubs/) for the game SDK's server, Config.WEB_DOMAIN (open.provider.example), on the paths that
// RequestConstant gives. It keeps its own RSA key pair (made at its start) and the session keys that the SDK's
// handshake hands it, so bodies and "data" are 3DES under the key of the session that X-TOKEN names, as FFSDK
// writes them. Replies are {"code","msg","data"} as FFPostRequest reads them. Part of StubServer.
package stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class GameServer implements StubServer.Area {
	static final String HOST = "open.provider.example";

	private final KeyPair keys;
	/** Session key by token. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Set<String> activatedDevices = new HashSet<>();
	/** The version that the server holds; null: the same as the app's. */
	private volatile String latestVercode;
	private volatile String latestVersion;
	private volatile String latestUrl;
	private volatile String latestContent;

	public GameServer() {
		keys = StubServer.rsaKeyPair();
	}

	/** Holds a newer version than the app's: the upgrade check then answers upgrade "1". */
	public void setLatest(String vercode, String version, String url, String content) {
		latestUrl = url;
		latestVersion = version;
		latestContent = content;
		latestVercode = vercode;
	}

	public synchronized boolean isActivated(String device) {
		return activatedDevices.contains(device);
	}

	@Override
	public StubServer.Reply handle(StubServer.Request request) throws Exception {
		if (!HOST.equals(request.host)) {
			return null;
		}
		String path = request.path;
		String name = path.substring(path.lastIndexOf('/') + 1);
		switch (name) {
			case "publickey":
				return reply("0", "", new JSONObject().put("pubkey",
						Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())).toString());
			case "handshake":
				return handshake(request);
			case "activate":
				return activate(request);
			case "sdkconfig":
				return reply("0", "", sdkConfig().toString());
			case "upgrade":
				return upgrade(request);
			default:
				return null;
		}
	}

	private StubServer.Reply handshake(StubServer.Request request) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		String plain = new String(rsa.doFinal(Base64.getMimeDecoder().decode(request.text())), StandardCharsets.UTF_8);
		String key = form(plain).get("randkey");
		if (key == null || key.length() < 24) {
			return reply("1", "bad handshake", "");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, key);
		JSONObject data = new JSONObject().put("token", token).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return reply("0", "", encrypt(data.toString(), key));
	}

	private synchronized StubServer.Reply activate(StubServer.Request request) throws Exception {
		String type = form(request.text()).get("type");
		if (!"0".equals(type) && !"1".equals(type)) {
			return reply("1", "unknown type", "");
		}
		activatedDevices.add(String.valueOf(request.header("X-DEVICE")));
		return reply("0", "", "");
	}

	/** conf0..conf6 as the SDK reads them: strings, JSON text where the code parses it. */
	JSONObject sdkConfig() throws Exception {
		String domain = "http://" + HOST;
		return new JSONObject()
				.put("conf0", new org.json.JSONArray().put(HOST).toString())
				.put("conf1", "")
				.put("conf2", new org.json.JSONArray()
						.put(new JSONObject().put("icon", "1").put("name", "账号").put("link", domain + "/web/account"))
						.put(new JSONObject().put("icon", "2").put("name", "客服").put("link", domain + "/web/service"))
						.put(new JSONObject().put("icon", "3").put("name", "隐藏").put("link", "http://close")).toString())
				.put("conf3", new JSONObject().put("c_url", domain + "/web/manage").toString())
				.put("conf4", "custom,alipay,weixin,bankcard,qq")
				.put("conf5", "")
				.put("conf6", new JSONObject().put("f_url", domain + "/web/notice").put("e_url", domain + "/web/exit")
						.put("e_pic", domain + "/img/exit.png").toString());
	}

	private StubServer.Reply upgrade(StubServer.Request request) throws Exception {
		Map<String, String> params = form(request.text());
		String appVercode = params.get("vercode");
		JSONObject data = new JSONObject();
		String held = latestVercode;
		if (held != null && appVercode != null && Long.parseLong(held) > Long.parseLong(appVercode)) {
			data.put("upgrade", "1").put("url", latestUrl).put("version", latestVersion)
					.put("content", latestContent).put("vercode", held);
		} else {
			data.put("upgrade", "0");
		}
		return reply("0", "", data.toString());
	}

	// ---- the session protocol, shared by every encrypted endpoint ----

	/** The session key that the request's X-TOKEN names, or null for an unknown token. */
	String sessionKey(StubServer.Request request) {
		String token = request.header("X-TOKEN");
		return token == null ? null : sessions.get(token);
	}

	/** The request's 3DES body, decrypted with its session's key and read as a form. */
	Map<String, String> decryptForm(StubServer.Request request, String key) throws Exception {
		return form(decrypt(request.text(), key));
	}

	StubServer.Reply unknownToken() throws Exception {
		return reply("1001", "token invalid", "");
	}

	static StubServer.Reply reply(String code, String msg, String data) throws Exception {
		return StubServer.Reply.json(new JSONObject().put("code", code).put("msg", msg).put("data", data).toString());
	}

	static Map<String, String> form(String text) {
		Map<String, String> map = new LinkedHashMap<>();
		StubServer.Request.parseForm(text, map);
		return map;
	}

	static String encrypt(String plain, String key) throws Exception {
		return Base64.getMimeEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	static String decrypt(String base64, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// PKCS7 and PKCS5 padding are the same for 3DES's 8-byte blocks.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}
}
