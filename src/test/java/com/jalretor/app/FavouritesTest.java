/*
 * Checks the favourites flow end to end on Robolectric through HostTest's helpers. Tapping the
 * player's star stores a station's favourite flag, the favourites tab lists the starred station,
 * and a second tap clears the flag. It also checks that an empty favourites screen shows its
 * message, and that both its accept button and back lead to the regions screen.
 */
package com.jalretor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageButton;
import android.widget.ListView;

import com.calteto.app.R;
import com.jalretor.app.activity.PlayerActivity;
import com.jalretor.app.activity.RadioFavListActivity;
import com.jalretor.app.activity.RadioListRegionsActivity;
import com.jalretor.app.database.DatabaseUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavouritesTest extends HostTest {

	@Test
	public void playerStarStoresTheFavouriteThatTheFavouritesTabLists() throws Exception {
		// player() loads the regions first so that the station rows exist; station 3 starts
		// without a star.
		PlayerActivity player = player(3, false);
		ImageButton star = (ImageButton) player.findViewById(R.id.playerRadioFavorite);
		assertEquals(R.drawable.icono_favoritos, imageOf(star));

		star.performClick();
		assertEquals(R.drawable.icono_favoritos_activo, imageOf(star));
		assertTrue(DatabaseUtil.getInstance().getRadio(3).isFavorite());

		// The tab bar starts the favourites screen, and next() builds that screen from the started
		// intent.
		player.findViewById(R.id.menuFavorite).performClick();
		ListView favourites = list(next(player), R.id.radios);
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("La Voz Pinolera", text(row(favourites, 0), R.id.radioName));
		assertEquals(R.drawable.btn_star_big_on, imageOf((ImageButton) row(favourites, 0).findViewById(R.id.radioFavorite)));

		// A second tap clears the flag, which leaves no favourites in the database.
		star.performClick();
		assertTrue(DatabaseUtil.getInstance().getFavorites().isEmpty());
	}

	@Test
	public void withoutFavouritesTheMessageLeadsToTheRegionsAsBackDoes() throws Exception {
		Activity favourites = launch(RadioFavListActivity.class, null);
		assertEquals("Todavía no tienes emisoras favoritas.", dialogText());

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.customDialogAcceptButton).performClick();
		assertEquals(RadioListRegionsActivity.class.getName(), shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
		// The accept button both starts the regions screen and finishes the empty favourites
		// screen.
		assertTrue(favourites.isFinishing());

		// A fresh launch keeps the back check independent of the first screen's state.
		Activity again = launch(RadioFavListActivity.class, null);
		again.onBackPressed();
		assertEquals(RadioListRegionsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
