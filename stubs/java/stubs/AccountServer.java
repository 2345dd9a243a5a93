// Stand-in (stubs/) for the account library's server, payment.example:9999/abs (com.fentenix's HttpTransport).
// It keeps its own RSA key pair (made at its start; putKey writes its public key into the library's key store,
// preferences PUBLIC_KEY_FILE). A request is {"data","encryptkey"} as AesRsaPayloadEncryptor builds it: the AES
// key under RSA after the key version and sequence, the data "checksum#json" under AES. The reply is {"data"}
// under the same AES key, "checksum#json" with RetCode, ErrMsg, CmdID (the request's + 8800) and Body. Accounts
// are kept in memory. Passwords arrive encrypted under a key that the stand-in does not hold ("!!" + version):
// it keeps them as given and compares only those that did not arrive encrypted. Part of StubServer.
package stubs;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer implements StubServer.Area {
	static final String HOST = "payment.example";
	static final int PORT = 9999;

	/** A server-side account. */
	public static class Account {
		public final int userId;
		public final String name;
		public String password;
		public String mobile;
		public final int regType;
		public String voucher;

		Account(int userId, String name, String password, int regType) {
			this.userId = userId;
			this.name = name;
			this.password = password;
			this.regType = regType;
		}
	}

	private final KeyPair keys;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<>();
	private int nextUserId = 10001;
	private volatile boolean tamperNext;
	private volatile boolean keyNext;

	public AccountServer() {
		keys = StubServer.rsaKeyPair();
	}

	/** Puts the stand-in's public key into the library's key store (CryptoConfig's preferences). */
	public void putKey(Context context) {
		context.getSharedPreferences("PUBLIC_KEY_FILE", Context.MODE_PRIVATE).edit()
				.putString("AbsPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())).commit();
	}

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	/** An account as registration makes it (for a test's own setup). */
	public synchronized Account addAccount(String name, String password) {
		Account account = new Account(nextUserId++, name, password, 1);
		accounts.put(name, account);
		return account;
	}

	/** The next reply carries a checksum that does not match its data. */
	public void tamperNextReply() {
		tamperNext = true;
	}

	/** The next reply's Body also carries the public key and key sequence (as a key change sends them). */
	public void sendKeyNextReply() {
		keyNext = true;
	}

	@Override
	public StubServer.Reply handle(StubServer.Request request) throws Exception {
		if (!HOST.equals(request.host) || request.port != PORT || !request.path.endsWith("/abs")) {
			return null;
		}
		JSONObject envelope = new JSONObject(request.text());
		// encryptkey: key version (3) and key sequence (5), then the AES key under RSA
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(envelope.getString("encryptkey").substring(8)));
		String plain = new String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(envelope.getString("data"))),
				StandardCharsets.UTF_8);
		int hash = plain.indexOf('#');
		String json = plain.substring(hash + 1);
		if (!plain.substring(0, hash).equalsIgnoreCase(md5(json))) {
			return StubServer.Reply.json(new JSONObject().put("RetCode", 102).put("ErrMsg", "checksum mismatch").toString());
		}
		JSONObject in = new JSONObject(json);
		int cmd = in.getInt("CmdID");
		JSONObject out = new JSONObject().put("CmdID", cmd + 8800).put("RetCode", 0).put("ErrMsg", "");
		JSONObject body = new JSONObject();
		synchronized (this) {
			switch (cmd) {
				case 50:
					register(in.getJSONObject("Body"), out, body);
					break;
				case 57:
					login(in.getJSONObject("Body"), out, body);
					break;
				case 51:
					bind(in.getJSONObject("Body"), out);
					break;
				case 52:
					unbind(in.getJSONObject("Body"), out);
					break;
				case 53:
					changePassword(in.getJSONObject("Body"), out);
					break;
				case 54:
					sendSms(in.getJSONObject("Body"), out, body);
					break;
				case 55:
					verifySms(in.getJSONObject("Body"), out, body);
					break;
				case 56:
					setParams(in.getJSONObject("Body"), out);
					break;
				case 58:
					changeLoginName(in.getJSONObject("Body"), out);
					break;
				default:
					error(out, 100, "unknown command " + cmd);
			}
		}
		if (keyNext) {
			keyNext = false;
			body.put("AbsPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())).put("KeySeq", "00330");
		}
		out.put("Body", body);
		String reply = out.toString();
		String sum = md5(reply);
		if (tamperNext) {
			tamperNext = false;
			sum = md5(reply + " ");
		}
		byte[] data = aes(Cipher.ENCRYPT_MODE, aesKey, (sum + "#" + reply).getBytes(StandardCharsets.UTF_8));
		return StubServer.Reply.json(new JSONObject().put("data", Base64.getEncoder().encodeToString(data)).toString());
	}

	/** CmdID 50: RegType 1 with LoginName and PassWord, RegType 2 (one tap) makes both. */
	private void register(JSONObject in, JSONObject out, JSONObject body) throws Exception {
		int regType = in.getInt("RegType");
		String name = in.optString("LoginName");
		String password = in.optString("PassWord");
		if (regType == 2) {
			do {
				name = "u" + (1000000 + random.nextInt(9000000));
			} while (accounts.containsKey(name));
			password = token(8);
		} else if (accounts.containsKey(name)) {
			error(out, 204, "account " + name + " exists");
			return;
		}
		Account account = new Account(nextUserId++, name, password, regType);
		accounts.put(name, account);
		account.voucher = token(24);
		body.put("LoginName", name).put("UserID", account.userId).put("RegType", regType)
				.put("LoginToken", token(24)).put("OpenToken", token(24)).put("Voucher", account.voucher);
		if (regType == 2) {
			body.put("PassWord", password);
		}
	}

	/** CmdID 57: LoginType 1 by password, 2 by the voucher of the last login. */
	private void login(JSONObject in, JSONObject out, JSONObject body) throws Exception {
		Account account = accounts.get(in.optString("LoginName"));
		String identity = in.optString("Identity");
		if (account == null) {
			error(out, 200, "no account " + in.optString("LoginName"));
			return;
		}
		if (in.getInt("LoginType") == 2) {
			if (!identity.equals(account.voucher)) {
				error(out, 202, "login again");
				return;
			}
		} else if (!identity.startsWith("!!") && !identity.equals(account.password)) {
			error(out, 201, "wrong password");
			return;
		}
		account.voucher = token(24);
		body.put("UserID", account.userId).put("RegType", account.regType).put("LoginToken", token(24))
				.put("Voucher", account.voucher);
		if (account.mobile != null) {
			body.put("Mobile", account.mobile);
		}
	}

	private static void error(JSONObject out, int code, String message) throws Exception {
		out.put("RetCode", code).put("ErrMsg", message);
	}

	private String token(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** SMS codes by user id, each with the phone it was sent to (printed as a phone would show it). */
	private final Map<Integer, String[]> smsCodes = new HashMap<>();

	public synchronized String smsCode(int userId) {
		String[] sent = smsCodes.get(userId);
		return sent == null ? null : sent[1];
	}

	private Account accountById(int userId) {
		for (Account account : accounts.values()) {
			if (account.userId == userId) {
				return account;
			}
		}
		return null;
	}

	/** A password that arrived encrypted ("!!" + version) can't be checked here; others must match. */
	private static boolean wrongPassword(Account account, String password, JSONObject out) throws Exception {
		if (password.startsWith("!!") || password.equals(account.password)) {
			return false;
		}
		error(out, 201, "wrong password");
		return true;
	}

	/** The code sent to this account for this phone; a code is used once. */
	private boolean wrongCode(Account account, String phone, String code, JSONObject out) throws Exception {
		String[] sent = smsCodes.get(account.userId);
		if (sent == null || !sent[0].equals(phone) || !sent[1].equals(code)) {
			error(out, 210, "wrong code");
			return true;
		}
		smsCodes.remove(account.userId);
		return false;
	}

	/** CmdID 54: SmsType 1 to a phone to bind (Key), 2 to the bound phone to unbind, 3 to the phone of account Key. */
	private void sendSms(JSONObject in, JSONObject out, JSONObject body) throws Exception {
		int smsType = in.getInt("SmsType");
		String key = in.optString("Key");
		Account account = smsType == 3 ? accounts.get(key) : accountById(in.optInt("UserID"));
		if (account == null) {
			error(out, 200, "no account " + (smsType == 3 ? key : in.optString("UserID")));
			return;
		}
		String phone = smsType == 1 ? key : account.mobile;
		if (phone == null || phone.isEmpty() || (smsType == 2 && !phone.equals(key))) {
			error(out, 214, "account " + account.name + " has no bound phone");
			return;
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(account.userId, new String[] {phone, code});
		// No SMS goes out: the code is only printed and kept in smsCodes, and a test reads it
		// through smsCode in place of the phone.
		System.out.println("AccountServer: SMS to " + phone + ": code " + code);
		body.put("Mobile", phone);
	}

	/** CmdID 55: the code sent to account Key's phone gives its user id. */
	private void verifySms(JSONObject in, JSONObject out, JSONObject body) throws Exception {
		Account account = accounts.get(in.optString("Key"));
		if (account == null) {
			error(out, 200, "no account " + in.optString("Key"));
			return;
		}
		if (!wrongCode(account, account.mobile, in.optString("SmsCode"), out)) {
			body.put("UserID", account.userId);
		}
	}

	/** CmdID 56: ParamList sets the account's PassWord. */
	private void setParams(JSONObject in, JSONObject out) throws Exception {
		Account account = accountById(in.optInt("UserID"));
		if (account == null) {
			error(out, 200, "no account " + in.optInt("UserID"));
			return;
		}
		org.json.JSONArray params = in.optJSONArray("ParamList");
		for (int i = 0; params != null && i < params.length(); i++) {
			if ("PassWord".equals(params.getJSONObject(i).optString("ParamName"))) {
				account.password = params.getJSONObject(i).getString("ParamValue");
			}
		}
	}

	/** CmdID 51: binds phone BindID with the code sent to it (and the password, when one is sent). */
	private void bind(JSONObject in, JSONObject out) throws Exception {
		Account account = accountById(in.optInt("UserID"));
		if (account == null) {
			error(out, 200, "no account " + in.optInt("UserID"));
			return;
		}
		String password = in.optString("PassWord");
		if ((!password.isEmpty() && wrongPassword(account, password, out))
				|| wrongCode(account, in.optString("BindID"), in.optString("SmsCode"), out)) {
			return;
		}
		account.mobile = in.optString("BindID");
	}

	/** CmdID 52: unbinds the phone BindID with the code sent to it. */
	private void unbind(JSONObject in, JSONObject out) throws Exception {
		Account account = accountById(in.optInt("UserID"));
		if (account == null) {
			error(out, 200, "no account " + in.optInt("UserID"));
			return;
		}
		if (!wrongCode(account, in.optString("BindID"), in.optString("SmsCode"), out)) {
			account.mobile = null;
		}
	}

	/** CmdID 53: PassWord is the old password, NewPassWord the new one. */
	private void changePassword(JSONObject in, JSONObject out) throws Exception {
		Account account = accountById(in.optInt("UserID"));
		if (account == null) {
			error(out, 200, "no account " + in.optInt("UserID"));
			return;
		}
		if (!wrongPassword(account, in.optString("PassWord"), out)) {
			account.password = in.optString("NewPassWord");
		}
	}

	/** CmdID 58: renames LoginName to NewLoginName, with the password. */
	private void changeLoginName(JSONObject in, JSONObject out) throws Exception {
		Account account = accountById(in.optInt("UserID"));
		String newName = in.optString("NewLoginName");
		if (account == null || !account.name.equals(in.optString("LoginName"))) {
			error(out, 200, "no account " + in.optString("LoginName"));
			return;
		}
		if (wrongPassword(account, in.optString("PassWord"), out)) {
			return;
		}
		if (accounts.containsKey(newName)) {
			error(out, 204, "account " + newName + " exists");
			return;
		}
		Account renamed = new Account(account.userId, newName, account.password, account.regType);
		renamed.mobile = account.mobile;
		renamed.voucher = account.voucher;
		accounts.remove(account.name);
		accounts.put(newName, renamed);
	}
}
