package nl.talsato.android.tafelspel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static View cell(MainActivity main, int position, View recycled) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		return grid.getAdapter().getView(position, recycled, grid);
	}

	static int art(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void gridShowsEachCellsStateFromStoredProgress() {
		prefs.edit().putInt("PicTafel2", 1).putInt("TotalTime12", 1234).putString("username12", "Jan").commit();
		MainActivity main = startMain();

		View played = cell(main, 3, null);
		// three cells share 88% of the screen's width, also where a dp is two pixels
		DisplayMetrics screen = main.getResources().getDisplayMetrics();
		assertEquals(0.88f * screen.widthPixels / 3, played.getLayoutParams().width, 2 * screen.density);
		assertEquals(R.drawable.thumb3, art(played));
		assertEquals("2", text(played, R.id.ttitle));
		assertEquals("*", text(played, R.id.tstars));
		assertEquals("12 S", text(played, R.id.tscore));
		assertEquals("Jan", text(played, R.id.tscores));

		View next = cell(main, 4, null);
		assertEquals(R.drawable.xqmk, art(next));
		assertEquals("**", text(next, R.id.tstars));
		assertEquals("", text(next, R.id.tscore));

		// a locked cell drawn in a recycled view clears what the played cell showed
		View locked = cell(main, 5, played);
		assertEquals(R.drawable.levellocked, art(locked));
		assertEquals("", text(locked, R.id.ttitle));
		assertEquals("", text(locked, R.id.tscores));
	}

	@Test
	public void tappingACellStartsItsGameOrShowsItsPicture() {
		prefs.edit().putInt("PicTafel2", 1).commit();
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.gridview);

		grid.performItemClick(null, 4, 0);
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(RekenActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("2", game.getStringExtra(MainActivity.EXTRA_MESSAGE));
		assertEquals(2, game.getIntExtra(MainActivity.EXTRA_LEVEL, 0));

		grid.performItemClick(null, 3, 0);
		Intent picture = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowImageFullActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(2, picture.getIntExtra("tafel", 0));
		assertEquals(1, picture.getIntExtra("level", 0));
		assertEquals(R.raw.pic3, picture.getIntExtra("image_id", 0));

		grid.performItemClick(null, 5, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void settingsAreStoredAndShownOnReturn() {
		MainActivity main = startMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), open.getComponent().getClassName());

		PrefsActivity settings = Robolectric.buildActivity(PrefsActivity.class, open).setup().get();
		((EditTextPreference) settings.findPreference("prefUsername")).setText("Jan");
		assertEquals(75, prefs.getInt("prefTTSPitch", -1));
		assertEquals(" = ", prefs.getString("equalsstring", null));

		// the speed bar stores an int, as RekenActivity.onInit reads it
		ViewGroup row = (ViewGroup) settings.findPreference("prefTTSSpeed").getView(null, new LinearLayout(settings));
		SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		assertEquals(200, bar.getMax());
		bar.setProgress(120);
		assertEquals(120, prefs.getInt("prefTTSSpeed", -1));
		assertEquals("120", text(row, R.id.seekBarPrefValue));

		settings.finish();
		shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Username: Jan"));
	}

	@Test
	public void aboutDialogShowsItsTexts() {
		MainActivity main = startMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.app_about), text(about.getWindow().getDecorView(), R.id.info_text));
		assertEquals(main.getString(R.string.app_about_legal), text(about.getWindow().getDecorView(), R.id.legal_text));
	}

	@Test
	public void ttsSettingsIntentIsSent() {
		MainActivity main = startMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.tts_settings));
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.settings.TTS_SETTINGS", sent.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, sent.getFlags());
	}

	@Test
	public void renewFillsProgressThatTheGridShowsAndRemoveClearsIt() {
		MainActivity main = startMain();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.renew_scores));
		assertTrue(prefs.contains("PicTafel0"));
		for (int table = 1; table <= 15; table++) {
			int done = prefs.getInt("PicTafel" + table, 0);
			for (int level = 1; level <= 3; level++) {
				int position = MainActivity.getPicNr(table, level);
				View view = cell(main, position, null);
				int expected = done == level - 1 ? R.drawable.xqmk : R.drawable.levellocked;
				if (done >= level) {
					expected = main.getResources().getIdentifier("thumb" + position, "drawable", main.getPackageName());
					assertEquals("123 S", text(view, R.id.tscore));
					assertEquals("J.Doe", text(view, R.id.tscores));
				}
				assertEquals(expected, art(view));
			}
		}

		prefs.edit().putInt("PicTafel2", 1).putString("Totals12", "x").putString("username12", "Jan").commit();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.remove_scores));
		for (String key : prefs.getAll().keySet()) {
			assertFalse(key, key.startsWith("PicTafel") || key.startsWith("Totals") || key.startsWith("username"));
		}
		assertEquals(R.drawable.xqmk, art(cell(main, 3, null)));
	}
}
