package nl.talsato.android.tafelspel;

import static nl.talsato.android.tafelspel.MainActivityTest.startMain;
import static nl.talsato.android.tafelspel.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The end of a level as MainActivity handles it, and the picture screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PictureScreenTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Taps the grid cell of a table and level, and returns what MainActivity starts. */
	private static Intent tap(MainActivity main, int table, int level) {
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, MainActivity.getPicNr(table, level), 0);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Hands MainActivity the result that RekenActivity.showFullPicture sets. */
	private static void finishLevel(MainActivity main, Intent game, int hseconds, boolean newRecord) {
		Intent result = new Intent().putExtra("tafel", 3).putExtra("level", 1)
				.putExtra("totals", " tafel 3: 10 goed").putExtra("hseconds", hseconds).putExtra("newRecord", newRecord);
		shadowOf(main).receiveResult(game, MainActivity.LEVEL_FINISHED, result);
	}

	private static ShowImageFullActivity open(Intent intent) {
		return Robolectric.buildActivity(ShowImageFullActivity.class, intent).setup().get();
	}

	/** The picture screen of a table and level as MainActivity.openLevelOverview opens it from the grid. */
	private static Intent overview(int table, int level) {
		return new Intent(RuntimeEnvironment.getApplication(), ShowImageFullActivity.class).putExtra("from_overview", true)
				.putExtra("tafel", table).putExtra("level", level).putExtra("image_id", R.raw.pic0);
	}

	/**
	 * Opens the picture of a played cell from the grid, presses one of its buttons, hands the result
	 * back to MainActivity and returns what MainActivity starts then.
	 */
	private static Intent choose(MainActivity main, int table, int level, int button) {
		Intent shown = tap(main, table, level);
		ShowImageFullActivity picture = open(shown);
		picture.findViewById(button).performClick();
		shadowOf(main).receiveResult(shown, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aNewRecordAsksTheNameAndShowsItWithTheTime() {
		MainActivity main = startMain();
		finishLevel(main, tap(main, 3, 1), 1234, true);
		prefs.edit().putInt("PicTafel3", 1).commit();

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Jan 100%");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Jan 100%", prefs.getString("username13", null));
		assertEquals("Jan 100%", prefs.getString("username", null));

		Intent shown = shadowOf(main).getNextStartedActivity();
		assertEquals(R.raw.pic6, shown.getIntExtra("image_id", 0));
		ShowImageFullActivity picture = open(shown);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.tvNewRecordTitle).getVisibility());
		assertEquals("3*\nNieuw record: 12.34 s door Jan 100%;", text(picture.getWindow().getDecorView(), R.id.textViewScoreTotals));
		ImageView full = (ImageView) picture.findViewById(R.id.imageViewFull);
		assertEquals(R.raw.pic6, shadowOf(full.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutARecordThePictureShowsTheBestTimeAndTheNewScore() {
		prefs.edit().putInt("PicTafel3", 1).putInt("TotalTime13", 1000).putString("username", "Jan").commit();
		MainActivity main = startMain();
		// a played level is played again from its picture
		finishLevel(main, choose(main, 3, 1, R.id.buttonPlayAgain), 1500, false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ShowImageFullActivity picture = open(shadowOf(main).getNextStartedActivity());
		assertEquals(View.GONE, picture.findViewById(R.id.tvNewRecordTitle).getVisibility());
		assertEquals("3*\nBeste tijd: 10.00 s;Jan tafel 3: 10 goed", text(picture.getWindow().getDecorView(), R.id.textViewScoreTotals));
	}

	@Test
	@Config(qualifiers = "land")
	public void aLandscapeScreenStaysLandscapeWhileTheNameIsAsked() {
		MainActivity main = startMain();
		finishLevel(main, tap(main, 3, 1), 1234, true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
	}

	@Test
	public void playAgainAndNextLevelStartTheirQuiz() {
		prefs.edit().putInt("PicTafel3", 2).putInt("PicTafel4", 3).commit();
		MainActivity main = startMain();

		Intent game = choose(main, 3, 2, R.id.buttonPlayAgain);
		assertEquals(RekenActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("3", game.getStringExtra(MainActivity.EXTRA_MESSAGE));
		assertEquals(2, game.getIntExtra(MainActivity.EXTRA_LEVEL, 0));

		game = choose(main, 3, 2, R.id.buttonNextLevel);
		assertEquals("3", game.getStringExtra(MainActivity.EXTRA_MESSAGE));
		assertEquals(3, game.getIntExtra(MainActivity.EXTRA_LEVEL, 0));

		// after level 3 comes level 1 of the next table
		game = choose(main, 4, 3, R.id.buttonNextLevel);
		assertEquals("5", game.getStringExtra(MainActivity.EXTRA_MESSAGE));
		assertEquals(1, game.getIntExtra(MainActivity.EXTRA_LEVEL, 0));
	}

	@Test
	public void buttonsHideWhereThereIsNothingToPlay() {
		prefs.edit().putInt("PicTafel20", 3).commit();
		ShowImageFullActivity last = open(overview(20, 3));
		assertEquals(View.GONE, last.findViewById(R.id.buttonNextLevel).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.buttonPlayAgain).getVisibility());

		ShowImageFullActivity unplayed = open(overview(7, 1));
		assertEquals(View.GONE, unplayed.findViewById(R.id.buttonPlayAgain).getVisibility());
		assertEquals("7*", text(unplayed.getWindow().getDecorView(), R.id.buttonNextLevel));
		assertEquals("7*\nSpeel tafel 7, niveau 1", text(unplayed.getWindow().getDecorView(), R.id.textViewScoreTotals));
		ImageView full = (ImageView) unplayed.findViewById(R.id.imageViewFull);
		assertEquals(R.raw.xqmkgr320w, shadowOf(full.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutThisPictureShowsItsTextThumbnailAndLegalLine() {
		prefs.edit().putInt("PicTafel3", 1).commit();
		ShowImageFullActivity picture = open(tap(startMain(), 3, 1));
		picture.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about_picture));
		Dialog about = ShadowDialog.getLatestDialog();
		View shown = about.getWindow().getDecorView();
		assertEquals(picture.getString(R.string.pic6), text(shown, R.id.info_text1));
		assertEquals(picture.getString(R.string.picsfound), text(shown, R.id.legal_text1));
		ImageView thumb = (ImageView) shown.findViewById(R.id.picture_thumb);
		assertEquals(R.drawable.thumb6, shadowOf(thumb.getDrawable()).getCreatedFromResId());

		about.dismiss();
		picture.findViewById(R.id.imageViewFull).performLongClick();
		assertTrue(ShadowDialog.getLatestDialog() != about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
