/*
 * The host's part of README's start command. Robolectric stands in for the device: this starts the
 * launcher activity, TelveBexActivity, as a fresh install would, and prints what the screen shows,
 * then the screen that it opened on top of itself, if any.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.TelveBexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Host {

	@Test
	public void start() throws Exception {
		Activity home = Robolectric.setupActivity(TelveBexActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		print(home);

		Intent next = shadowOf(home).getNextStartedActivity();
		if (next != null) {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			print(Robolectric.buildActivity(type, next).setup().get());
		}
	}

	private static void print(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/** The text of each view that shows on the screen, and the name of each image. */
	private static void print(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		else if (view instanceof ImageView && view.getId() != View.NO_ID)
			System.out.println("  [" + view.getResources().getResourceEntryName(view.getId()) + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
