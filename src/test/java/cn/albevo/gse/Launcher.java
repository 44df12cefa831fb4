/*
 * A test entry that finds the app's launcher activity and dumps what it shows. launcherActivity
 * asks the package manager which activity answers the launcher intent and loads its class, and
 * UserSteps reuses it to start the app. start takes that activity through its setup lifecycle and
 * then walks its view tree depth first, printing as it goes.
 */
package cn.albevo.gse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would (mvn test -Dtest=Launcher): the activity that the manifest
 * names for ACTION_MAIN / CATEGORY_LAUNCHER, under Robolectric, and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** The launcher activity, resolved from the manifest. */
	public static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, 0);
		// The first match wins. With no match, get(0) throws IndexOutOfBoundsException.
		return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
	}

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(launcherActivity()).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A field prints as [text] (hint), so empty fields still show. Other text views print only
		// when their text is non-empty.
		if (view instanceof EditText)
			System.out.println("[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
