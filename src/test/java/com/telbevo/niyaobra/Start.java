package com.telbevo.niyaobra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, the way a launcher does: the launch intent comes from
 * the manifest. Prints what the first screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		System.out.println("title: " + text(activity, R.id.title));
		System.out.println("tabs: " + text(activity, R.id.main_tv_anmo) + " | "
				+ text(activity, R.id.main_tv_run) + " | " + text(activity, R.id.main_tv_bind));
	}

	private static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
