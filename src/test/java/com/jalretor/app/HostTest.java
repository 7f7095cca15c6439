package com.jalretor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.app.R;
import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.jalretor.app.activity.PlayerActivity;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.model.TrackInfo;
import com.jalretor.app.service.RadioService;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.RadioUtil;

import example.stations.StationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Does the phone's part for the app's screens: the station service stand-in serving, the next
 * activity built from the intent that the app started, and RadioService bound once for each
 * connection that the app binds, as Android's service dispatcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	private ServiceController<RadioService> service;
	private final Set<ServiceConnection> connected = new HashSet<ServiceConnection>();

	@Before
	public void resetApp() {
		StationServer.start(80, "stubs/example/stations/stations.tsv");
		Constants.LAST_REGION_SELECTED = null;
		Constants.SUCCESFULL_PLAYS = 0;
		Constants.resetCount();
		RadioUtil.getInstance().setRadio(null);
		FlurryAgent.events.clear();
		// Robolectric's own answer to a bind is a null binder; bindService() below answers instead.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), RadioService.class));
	}

	/** Lets the app's tasks end, so that none of them reaches the next test. */
	@After
	public void stopService() throws Exception {
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
		if (service != null) {
			service.destroy();
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Builds the activity that the given one started last. */
	protected Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity activity = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		bindService();
		return activity;
	}

	protected RadioService bindService() {
		if (service == null) {
			service = Robolectric.buildService(RadioService.class).create();
		}
		for (ServiceConnection connection : new LinkedHashSet<ServiceConnection>(
				shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())) {
			if (connected.add(connection)) {
				connection.onServiceConnected(new ComponentName(RuntimeEnvironment.getApplication(), RadioService.class),
						service.get().onBind(null));
			}
		}
		idle();
		return service.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock going on with the real one, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The message of the last accept dialog that is showing, if any. */
	protected static String dialogText() throws Exception {
		waitFor(() -> shownText() != null);
		return shownText();
	}

	private static String shownText() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog.findViewById(R.id.customDialogAcceptText) != null) {
				return text(dialog.getWindow().getDecorView(), R.id.customDialogAcceptText);
			}
		}
		return null;
	}

	protected static ListView list(Activity activity, int id) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** Launches the regions, which stores the service's stations, then the given station's player. */
	protected PlayerActivity player(int radioId, boolean fromList) throws Exception {
		list(launch(RadioListRegionsActivity.class, null), R.id.regions);
		return launch(PlayerActivity.class, playerIntent(radioId, fromList));
	}

	protected static Intent playerIntent(int radioId, boolean fromList) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		intent.putExtra(Constants.RADIO_ID, radioId);
		intent.putExtra(Constants.FROM_RADIO_LIST, fromList);
		return intent;
	}

	protected static TrackInfo tracking(int radioId) {
		return new Select().from(TrackInfo.class).where("radioid=?", radioId).executeSingle();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
