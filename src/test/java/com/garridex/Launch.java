package com.garridex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

// The start: runs LightActivity on Robolectric, its host here, does the steps of -Dsteps and
// prints a line after each (README.md); -Dtorch=false gives a camera without torch mode. Its
// name keeps it out of a plain `mvn test`.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		Phone phone = new Phone(!"false".equals(System.getProperty("torch")));
		ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class).setup();
		LightActivity activity = controller.get();
		Camera camera = Phone.camera(activity);
		print("start", activity, camera, phone);
		for (String step : System.getProperty("steps", "").split(",")) {
			String[] parts = step.split(":", -1);
			switch (parts[0]) {
			case "":
				continue;
			case "level":
				Phone.sendBattery(activity, parts[1].isEmpty() ? null : Integer.valueOf(parts[1]));
				break;
			case "wait":
				waitAndWatch(Double.parseDouble(parts[1]), phone);
				break;
			case "resume":
				controller.pause().resume();
				break;
			case "ok":
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				break;
			case "exit":
				controller.pause().stop().destroy();
				break;
			default: // onoff, 60s and sos press the buttons btnonoff, btn60s and btnsos
				int button = activity.getResources().getIdentifier("btn" + step, "id", activity.getPackageName());
				if (button == 0) {
					throw new IllegalArgumentException("unknown step: " + step);
				}
				activity.findViewById(button).performClick();
			}
			ShadowLooper.idleMainLooper();
			print(step, activity, camera, phone);
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	// The main looper's clock and real time pass together, 20 ms at a time, so that both the
	// countdown and the SOS thread run; the flash's changes are printed with their time.
	private static void waitAndWatch(double seconds, Phone phone) throws InterruptedException {
		String mode = phone.flashMode();
		StringBuilder changes = new StringBuilder();
		for (int ms = 20; ms <= seconds * 1000; ms += 20) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (!Objects.equals(mode, phone.flashMode())) {
				mode = phone.flashMode();
				changes.append(' ').append(ms).append("ms:").append(mode);
			}
		}
		System.out.println("  flash changes:" + (changes.length() == 0 ? " none" : changes));
	}

	private static void print(String step, LightActivity activity, Camera camera, Phone phone) {
		StringBuilder line = new StringBuilder(step).append(" | flash=").append(phone.flashMode())
				.append(" released=").append(shadowOf(camera).isReleased()).append(" |");
		for (int id : new int[] { R.id.battery, R.id.btnonoff, R.id.btn60s, R.id.btnsos }) {
			Button button = activity.findViewById(id);
			line.append(' ').append(activity.getResources().getResourceEntryName(id)).append("=\"")
					.append(button.getText()).append("\"/").append(Phone.background(button));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			line.append(" | dialog=\"").append(shadowOf(dialog).getMessage()).append('"');
		}
		System.out.println(line.append(" | finishing=").append(activity.isFinishing()).append(" clicks=")
				.append(phone.clicks()));
	}
}
