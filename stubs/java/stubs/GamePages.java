// Stand-in (stubs/) for the game SDK server's pages and pictures, on the same host as GameServer
// (Config.WEB_DOMAIN): the picture upload /sdk/uploadpic (multipart, for a session that the handshake
// opened) stores the file and answers data {"url": ...}; /pic/<name> serves the stored files; /img/exit.png
// is the exit ad, a small PNG drawn in memory; /web/<page> are the plain pages that conf2 and conf6 name.
// Part of StubServer.
package stubs;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class GamePages implements StubServer.Area {
	static final String DOMAIN = "http://" + GameServer.HOST;
	static final String EXIT_PICTURE = DOMAIN + "/img/exit.png";
	static final int EXIT_PICTURE_WIDTH = 64;
	static final int EXIT_PICTURE_HEIGHT = 40;
	/** The pages that the SDK config names: name and title. */
	static final List<String> PAGES = Arrays.asList("notice", "exit", "account", "service");

	/** Uploaded files by name. */
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private volatile byte[] exitPicture;

	@Override
	public StubServer.Reply handle(StubServer.Request request) throws Exception {
		if (!GameServer.HOST.equals(request.host)) {
			return null;
		}
		String path = request.path;
		if (path.endsWith("/sdk/uploadpic")) {
			return upload(request);
		}
		if (path.startsWith("/pic/")) {
			byte[] picture = pictures.get(path.substring("/pic/".length()));
			return picture == null ? StubServer.Reply.text(404, "no picture " + path)
					: new StubServer.Reply(200, "image/jpeg", picture);
		}
		if (path.equals("/img/exit.png")) {
			return new StubServer.Reply(200, "image/png", exitPicture());
		}
		if (path.startsWith("/web/") && PAGES.contains(path.substring("/web/".length()))) {
			return page(request, path.substring("/web/".length()));
		}
		return null;
	}

	private StubServer.Reply upload(StubServer.Request request) throws Exception {
		GameServer server = StubServer.get().area(GameServer.class);
		if (server.sessionKey(request) == null) {
			return server.unknownToken();
		}
		String type = request.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		byte[] file = at < 0 ? null : filePart(request.body, type.substring(at + "boundary=".length()).trim());
		if (file == null || file.length == 0) {
			return GameServer.reply("1", "no file", "");
		}
		String name = "p" + (pictures.size() + 1) + ".jpg";
		pictures.put(name, file);
		return GameServer.reply("0", "", new JSONObject().put("url", DOMAIN + "/pic/" + name).toString());
	}

	/** The content of the first multipart part that carries a filename. */
	private static byte[] filePart(byte[] body, String boundary) {
		// ISO-8859-1 keeps one char per byte, so string offsets are byte offsets.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int part = text.indexOf(delimiter);
		while (part >= 0) {
			int headersEnd = text.indexOf("\r\n\r\n", part);
			int next = text.indexOf("\r\n" + delimiter, part + delimiter.length());
			if (headersEnd < 0 || next < 0) {
				return null;
			}
			if (text.substring(part, headersEnd).contains("filename=")) {
				return Arrays.copyOfRange(body, headersEnd + 4, next);
			}
			part = next + 2;
		}
		return null;
	}

	private byte[] exitPicture() throws Exception {
		if (exitPicture == null) {
			BufferedImage image = new BufferedImage(EXIT_PICTURE_WIDTH, EXIT_PICTURE_HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0x1E3A5F));
			g.fillRect(0, 0, EXIT_PICTURE_WIDTH, EXIT_PICTURE_HEIGHT);
			g.setColor(new Color(0xF57C00));
			g.fillOval(EXIT_PICTURE_WIDTH / 4, 4, EXIT_PICTURE_WIDTH / 2, EXIT_PICTURE_HEIGHT - 8);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			exitPicture = out.toByteArray();
		}
		return exitPicture;
	}

	private StubServer.Reply page(StubServer.Request request, String name) {
		GameServer server = StubServer.get().area(GameServer.class);
		String token = request.params().get("token");
		boolean signedIn = token != null && server.sessionKey(new StubServer.Request("GET", request.host, request.port,
				request.path, null, Map.of("X-TOKEN", List.of(token)), new byte[0])) != null;
		String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name + "</h1>"
				+ "<p>" + (signedIn ? "session " + token : "no session") + "</p>"
				+ "<a href=\"javascript:ffsdk.ff_closeWeb()\">close</a></body></html>";
		return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
