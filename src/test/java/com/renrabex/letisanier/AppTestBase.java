package com.renrabex.letisanier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.renrabex.letisanier.act.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;

/** Starts the app as a user does, from its launcher, and sets the network it sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MainActivity main;

	@Before
	public void allowTabActivities() {
		FakeFeatureFlagsImpl ff = new FakeFeatureFlagsImpl();
		ff.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", ff);
		Constants.setInAppNoAdsPurchased(false);
	}

	/** type -1: no network at all */
	protected static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected MainActivity startApp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Lets the background tasks queued so far finish, then runs what they hand back to the screen. */
	protected static void finishBackgroundTasks() throws Exception {
		FutureTask<Void> queuedLast = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queuedLast);
		queuedLast.get();
		ShadowLooper.idleMainLooper();
	}

	protected Activity tab(int index) {
		main.getTabHost().setCurrentTab(index);
		ShadowLooper.idleMainLooper();
		return main.getCurrentActivity();
	}

	/** The activity's list, laid out so that its rows exist. */
	protected static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		layout(list);
		return list;
	}

	/** Taps row position of the activity's list, as the list itself does. */
	protected static void tapRow(Activity activity, int position) {
		ListView list = list(activity);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	protected static void layout(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}
}
