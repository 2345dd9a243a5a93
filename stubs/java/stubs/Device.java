// Stand-in (stubs/) for the Android device, on Robolectric: it starts activities as the system would (an
// activity's startActivity starts the next one), lets the main looper and the app's own threads run, and
// saves what the screen shows (each window: activities, dialogs, floating views) as PNG with its texts.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.ff.gamesdk.util.ToastUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Device {
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private final Map<Activity, Activity> callers = new HashMap<>();
	private int shot;
	/** Intents for other apps (no component: installer, browser), as the device handed them on. */
	public final List<Intent> intents = new ArrayList<>();

	/** A device as the app finds it: storage card mounted with free space, a Wi-Fi network, a new app process. */
	public Device() {
		StubServer.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These block counts are fixed (100000 blocks, 50000 of them free and available) whatever
		// the host disk holds, where a real device reports the storage it actually has.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(wifi);
		// The SDK's toasts are process-wide singletons bound to the window manager of the process that made them.
		for (Field field : ToastUtil.class.getDeclaredFields()) {
			if (field.getType() == ToastUtil.class && Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				try {
					field.set(null, null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** The activity on top: the last one started that has not finished. */
	public Activity top() {
		for (int i = started.size() - 1; i >= 0; i--) {
			Activity a = started.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	/** Runs the main looper for the given time of the device's clock, starting the activities that are started. */
	public void run(long millis) {
		// The device clock moves in 50 ms steps, and each step also waits 50 ms of real time so
		// that the app's own threads can run, where a real device runs its looper continuously.
		long step = 50;
		for (long t = 0; t <= millis; t += step) {
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			sleep(step);
		}
		settle();
	}

	/** Runs until the condition holds (bounded: 20 s of device time); true when it held. */
	public boolean until(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			settle();
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Activities that the app starts are only created here, during run or until, and finished ones
	 * are only destroyed here; on a real device the system does both on its own after
	 * startActivity or finish.
	 */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		// The started activities are one list for the whole app; one started for a result answers the activity on top.
		ShadowActivity.IntentForResult next;
		while (!started.isEmpty() && (next = shadowOf(started.get(0).get()).getNextStartedActivityForResult()) != null) {
			// An intent with no component is only recorded and never resolved, where Android would
			// hand it to an app that handles it or throw ActivityNotFoundException when none does.
			if (next.intent.getComponent() == null) {
				intents.add(next.intent);
				continue;
			}
			Activity caller = top();
			try {
				Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next.intent).setup();
				started.add(controller);
				if (next.requestCode >= 0 && caller != null) {
					callers.put(controller.get(), caller);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				c.pause().stop().destroy();
				Activity caller = callers.remove(a);
				if (caller != null) {
					// The finished activity's result goes back to the one that started it for a result.
					shadowOf(caller).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The windows showing now, bottom first. */
	public static List<View> windows() {
		List<View> views = new ArrayList<>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.isShown()) {
				views.add(v);
			}
		}
		return views;
	}

	/** The first view of the type (with the text, when given) in a view tree, or null. */
	public static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts that a view tree shows. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Saves each window that shows as target/screens/NN-name.png and prints its texts. */
	public void capture(String name) {
		File dir = new File("target/screens");
		dir.mkdirs();
		for (View v : windows()) {
			// A window that has not been measured is drawn at 800 by 480, where a shown window on
			// a real device is always laid out at a real size.
			int w = v.getWidth() > 0 ? v.getWidth() : 800;
			int h = v.getHeight() > 0 ? v.getHeight() : 480;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bitmap));
			File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.out.println("screen " + file + " (" + v.getClass().getSimpleName() + " " + w + "x" + h + "): " + texts(v));
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
