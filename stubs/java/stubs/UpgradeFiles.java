// Stand-in (stubs/) for the host that serves the app's upgrade files (upgrade.example). publish() builds a real
// APK with aapt from the app's own manifest and resources, with the versionCode and versionName given in its manifest (and, if
// asked, an asset of the given size, so the file is large enough to be fetched in several ranges). It is served
// under /files/NAME to GET, POST and HEAD with Content-Length, a Range request gets 206 and Content-Range, and
// /go/NAME answers 302 with the file's Location, the redirect hop before it. Unknown files get 404. The Range
// headers received are kept, so tests can see how the download was split. Part of StubServer.
package stubs;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpgradeFiles implements StubServer.Area {
	static final String HOST = "upgrade.example";

	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The Range headers received for each file, in order. */
	public final Map<String, List<String>> ranges = new ConcurrentHashMap<>();

	/** Builds NAME as an APK with this versionCode; returns its address, which redirects to the file. */
	public String publish(String name, String vercode, String version, int assetBytes) {
		try {
			File dir = Files.createTempDirectory("upgrade").toFile();
			File assets = new File(dir, "assets");
			assets.mkdirs();
			if (assetBytes > 0) {
				try (RandomAccessFile pad = new RandomAccessFile(new File(assets, "pad.bin"), "rw")) {
					pad.setLength(assetBytes);
				}
			}
			File manifest = new File(dir, "AndroidManifest.xml");
			Files.writeString(manifest.toPath(), Files.readString(new File("src/main/AndroidManifest.xml").toPath())
					.replaceFirst("versionCode=\"[0-9]*\"", "versionCode=\"" + vercode + "\"")
					.replaceFirst("versionName=\"[^\"]*\"", "versionName=\"" + version + "\""));
			File apk = new File(dir, name);
			Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "bin", "-M", manifest.getPath(), "-S", "src/main/res", "-A",
					assets.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			if (aapt.waitFor() != 0) {
				throw new IllegalStateException("aapt failed");
			}
			files.put(name, Files.readAllBytes(apk.toPath()));
			ranges.put(name, new CopyOnWriteArrayList<>());
			return "http://" + HOST + "/go/" + name;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] bytes(String name) {
		return files.get(name);
	}

	@Override
	public StubServer.Reply handle(StubServer.Request request) {
		if (!HOST.equals(request.host)) {
			return null;
		}
		String path = request.path;
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] file = files.get(name);
		if (file == null) {
			return StubServer.Reply.text(404, "no file " + name);
		}
		if (path.startsWith("/go/")) {
			return new StubServer.Reply(302, null, new byte[0]).header("Location", "http://" + HOST + "/files/" + name);
		}
		String range = request.header("Range");
		if (range == null || !range.startsWith("bytes=")) {
			return new StubServer.Reply(200, "application/vnd.android.package-archive", file)
					.header("Content-Length", String.valueOf(file.length)).header("Accept-Ranges", "bytes");
		}
		ranges.get(name).add(range);
		String[] ends = range.substring(6).split("-", -1);
		int from = Integer.parseInt(ends[0].trim());
		int to = ends[1].trim().isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), file.length - 1);
		if (from > to) {
			return StubServer.Reply.text(416, "bad range").header("Content-Range", "bytes */" + file.length);
		}
		byte[] part = java.util.Arrays.copyOfRange(file, from, to + 1);
		return new StubServer.Reply(206, "application/vnd.android.package-archive", part)
				.header("Content-Length", String.valueOf(part.length))
				.header("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
	}
}
