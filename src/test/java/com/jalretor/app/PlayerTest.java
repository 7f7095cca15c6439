/*
 * Checks the player screen on Robolectric: playing after a list tap, pause and play, a failing
 * stream, the volume controls, sharing, the interstitial after three successful plays, back
 * navigation, a second player taking over the radio callbacks, and cancelling while a stream
 * loads. Plays are judged through the TrackInfo rows that the app stores, whose success and fail
 * counts grow as streams open or fail. RadioService is bound by calling bindService after each
 * screen, because HostTest binds it only when asked.
 */
package com.jalretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.calteto.app.R;
import com.flurry.android.FlurryAgent;
import com.jalretor.app.activity.PlayerActivity;
import com.jalretor.app.activity.RadioFavListActivity;
import com.jalretor.app.activity.RadioListActivity;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.service.RadioService;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.RadioUtil;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PlayerTest extends HostTest {

	@Test
	public void tappedStationPlaysWithItsLogoAndThePlayButtonPausesAndPlaysAgain() throws Exception {
		RadioListRegionsActivity regions = launch(RadioListRegionsActivity.class, null);
		// Tapping the third region and then its third station chooses the station with id 1, as
		// the RadioUtil check below confirms.
		row(list(regions, R.id.regions), 2).performClick();
		RadioListActivity stations = (RadioListActivity) next(regions);
		row(list(stations, R.id.radios), 2).performClick();
		// A list tap logs the start event and records the chosen station for the player tab.
		assertTrue(FlurryAgent.events.contains(Constants.START_RADIO));
		assertEquals(1, RadioUtil.getInstance().getRadioId());

		final PlayerActivity player = (PlayerActivity) next(stations);
		assertEquals("Radio Lago Azul", text(player.getWindow().getDecorView(), R.id.playerRadioName));
		assertEquals("99.1 FM, Managua", text(player.getWindow().getDecorView(), R.id.playerRadioDialCountry));
		// A success count of 1 in station 1's tracking row means the stream opened; only after
		// that is the stop icon expected.
		waitForSuccesses(1);
		ImageButton play = (ImageButton) player.findViewById(R.id.playBtn);
		assertEquals(R.drawable.icono_stop, imageOf(play));
		final ImageView logo = (ImageView) player.findViewById(R.id.playerRadioLogo);
		// The logo loads asynchronously, so the test waits until the image loader's drawable
		// replaces the placeholder.
		waitFor(() -> logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

		// Pausing shows the play icon and leaves the service with no playing radio. The next tap
		// opens a new radio, which counts a second success.
		play.performClick();
		idle();
		assertEquals(R.drawable.icono_play, imageOf(play));
		assertFalse(bindService().isPlaying());
		play.performClick();
		waitForSuccesses(2);
		assertEquals(R.drawable.icono_stop, imageOf(play));
	}

	@Test
	public void streamThatFailsShowsPlayAndRecordsAFailure() throws Exception {
		final PlayerActivity player = player(5, false);
		bindService();
		// Station 5's stream fails to open, which shows up as a fail count of 1 in its tracking
		// row.
		waitFor(() -> tracking(5) != null && tracking(5).getFail() == 1);
		idle();
		assertEquals(R.drawable.icono_play, imageOf((ImageButton) player.findViewById(R.id.playBtn)));
	}

	@Test
	public void seekBarAndVolumeKeysSetTheMusicVolume() throws Exception {
		PlayerActivity player = player(4, false);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) player.findViewById(R.id.playerVolControl);

		// Moving the seek bar sets the music stream volume directly.
		volume.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// This checks the other direction: the volume is changed outside the screen, and the
		// key-up event makes the player copy it into the seek bar.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		player.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(5, volume.getProgress());
	}

	@Test
	public void shareOffersFacebookAndGoogle() throws Exception {
		PlayerActivity player = player(4, false);

		player.findViewById(R.id.playerRadioShare).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items are chosen by index, so FACEBOOK and GOOGLE must match the order of the share
		// options array.
		shadowOf(dialog).clickOnItem(Constants.FACEBOOK);
		Intent facebook = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, facebook.getAction());
		assertEquals("com.facebook.katana", facebook.getPackage());
		// The text is the formatted share message holding station 4's name and the share link.
		assertEquals("Estoy escuchando Radio Catedral: " + Constants.SHARE_URL, facebook.getStringExtra(Intent.EXTRA_TEXT));

		player.findViewById(R.id.playerRadioShare).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constants.GOOGLE);
		// The second target is started for a result with the request code, not with a plain start.
		assertEquals(Constants.GOOGLE_REQUEST_CODE, shadowOf(player).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void interstitialAfterThreeSuccessfulPlaysMutesTheRadioUntilItCloses() throws Exception {
		PlayerActivity player = player(1, true);
		final RadioService service = bindService();
		ImageButton play = (ImageButton) player.findViewById(R.id.playBtn);
		// Opening the player gives the first play; each later play is a pause and a play, so three
		// successes are counted in total.
		for (int plays = 1; plays <= 3; plays++) {
			if (plays > 1) {
				play.performClick();
				play.performClick();
			}
			waitForSuccesses(plays);
		}
		// After the third success the interstitial is shown and the radio's volume is set to 0.
		waitFor(() -> service.getRadio() != null && service.getRadio().getVolume() == 0f);

		// Advancing the looper by the ad's open time lets the ad close. The radio's volume then
		// returns to the music stream volume, and the success counter is reset to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAd.OPEN_MILLIS));
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), service.getRadio().getVolume(), 0f);
		assertEquals(0, Constants.SUCCESFULL_PLAYS);
	}

	@Test
	public void backReturnsToTheRegionsListOrToTheFavourites() throws Exception {
		// When the player was opened from a list, back goes to the station list of the station's
		// region, which is León for station 4.
		PlayerActivity fromList = player(4, true);
		fromList.onBackPressed();
		Intent intent = shadowOf(fromList).getNextStartedActivity();
		assertEquals(RadioListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("León", intent.getStringExtra("REGION"));

		// When the player was opened any other way, back goes to the favourites.
		PlayerActivity fromFavourites = player(4, false);
		fromFavourites.onBackPressed();
		assertEquals(RadioFavListActivity.class.getName(), shadowOf(fromFavourites).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playerKeepsTheRadioCallbacksWhenTheScreenBeforeItStopsLate() throws Exception {
		list(launch(RadioListRegionsActivity.class, null), R.id.regions);
		// The first player is kept as a controller so it can be stopped after the second one
		// binds, as happens when a screen stops late after the next one has started.
		ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, playerIntent(1, false)).setup();
		bindService();
		waitForSuccesses(1);
		PlayerActivity second = launch(PlayerActivity.class, playerIntent(1, false));
		bindService();
		// Stopping the first player after the second has set its callbacks must not clear them;
		// the second player's plays are still counted below.
		first.pause().stop();

		ImageButton play = (ImageButton) second.findViewById(R.id.playBtn);
		play.performClick();
		play.performClick();
		waitForSuccesses(2);
	}

	@Test
	public void cancelAfterThePlayRequestClosesTheCancellingDialog() throws Exception {
		player(4, false);
		RadioService service = bindService();
		// Sleeps on the test thread, without running the looper, until the service has a radio,
		// which means the play request has gone out.
		while (service.getRadio() == null) {
			Thread.sleep(10);
		}
		Dialog loading = ShadowDialog.getLatestDialog();
		// Cancelling the loading dialog shows a cancelling dialog, which closes once the play
		// attempt ends and leaves the service paused.
		shadowOf(loading).getOnCancelListener().onCancel(loading);
		final Dialog cancelling = ShadowDialog.getLatestDialog();
		assertTrue(cancelling.isShowing());
		waitFor(() -> !cancelling.isShowing());
		assertFalse(service.isPlaying());
	}

	/**
	 * Counts successes of station 1 only; each test that calls this helper plays that station.
	 */
	private static void waitForSuccesses(final int successes) throws Exception {
		waitFor(() -> tracking(1) != null && tracking(1).getSuccess() == successes);
	}
}
