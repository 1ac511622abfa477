/*
 * Main screen of a times-table game that shows a grid of pictures, three levels per table, and
 * starts a picture or game activity when a cell is tapped. Progress lives in default
 * SharedPreferences, where "PicTafel"+table holds the highest finished level of that table. Every
 * child activity is started for a result, and onActivityResult picks the next step from the result
 * code: replay, move to the next level, or show the finished picture with its score. On a new
 * record it first asks for a name. The fields tfl, lvl, score, hseconds and newRecord keep the
 * finished level's data until that name dialog is answered.
 */
package nl.talsato.android.tafelspel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity {
	public final static String APPURL = "nl.talsato.android.Tafelspel.";
	public final static String EXTRA_MESSAGE = "nl.talsato.android.Tafelspel.MESSAGE";
	public final static String EXTRA_LEVEL = "nl.talsato.android.Tafelspel.LEVEL";
	public static final int RESULT_SETTINGS = 1;
	public static final int PLAY_AGAIN = 2;
	public static final int GET_NEXTLEVEL = 3;
	public static final int LEVEL_FINISHED = 4;

	/**
	 * Upper bound, inclusive, of the table loop in resetScores, so tables 0 to 20 are cleared.
	 */
	public static final int TABLE_COUNT = 20;
	public static final int NUM_LEVELS = 3;

	private int tableRequested = 1;
	private int levelRequested = 1;
	private String username = "";

	private int tfl = 0;
	private int lvl = 0;
	private String score = "";
	private int hseconds = 0;
	private boolean newRecord = false;

	/**
	 * Maps a 1-based table and level to a 0-based picture number, three per table; table 2, level
	 * 3 gives 1*3+3-1 = 5. onItemClick does the reverse.
	 */
	public static int getPicNr(int tbl, int lvl) {
		return (tbl - 1) * NUM_LEVELS + lvl - 1;
	}

	/**
	 * Shared by both openLevelOverview overloads and overwritten on every getPicId call.
	 */
	private int picId;

	// Look up the raw resource id of the picture with the given number.
	public int getPicId(int picnr) {
		// getIdentifier returns 0 when no raw resource "pic"+picnr exists.
		picId = getResources().getIdentifier("pic" + picnr, "raw",
				getPackageName());
		return picId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

         // force the TTS Volume to be equal to the one in this app
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Last saved name, later used to prefill the new-record dialog.
		username = sharedPrefs.getString("username", "");

		setContentView(R.layout.main_grid);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));

		AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Grid position to table and level; position 4 gives table 4/3+1 = 2 and level
				// 4%3+1 = 2. These values also serve as defaults when a result lacks its extras.
				tableRequested = (position / NUM_LEVELS) + 1;
				levelRequested = (position % NUM_LEVELS) + 1;
				if (levelRequested > 0) {
					openLevelOverview(tableRequested, levelRequested);
				}
			}
		};
		gridview.setOnItemClickListener(clickHandler);

	}

	/**
	 * Acts on the unlock status: a finished level shows its picture, the next playable level
	 * starts the game directly, and a locked level does nothing.
	 */
	private void openLevelOverview(int table, int level) {
		// Open the correct Activity handling the image and starting the calculations
		Intent intent = new Intent(this, ShowImageFullActivity.class);
		// Check whether this level is open (info from SharedPrefs)
		int levelStatus = levelIsOpen(table, level);
		if (levelStatus == 2) {
			picId = getPicId(getPicNr(table, level));
		} else if (levelStatus == 1) {
			// just play the level , do not show the first picture etc (hence picid=0)
			picId = 0;
			sendRekenMessage(table, level);
		}
		if (levelStatus == 2) {
			intent.putExtra("from_overview", true);
			intent.putExtra("tafel", table);
			intent.putExtra("image_id", picId);
			intent.putExtra("level", level);
			startActivityForResult(intent, GET_NEXTLEVEL);
		}
	}

	/**
	 * Used after a level is played: it always shows the picture together with the score, time and
	 * record flag, and sets from_overview to false.
	 */
	private void openLevelOverview(int table, int level, String score, String username, int hseconds, boolean newRecord) {
		// Open the correct Activity handling the image and starting the sequence calculating the score
		Intent intent = new Intent(this, ShowImageFullActivity.class);

		picId = getPicId(getPicNr(table, level));

		intent.putExtra("from_overview", false);
		intent.putExtra("tafel", table);
		intent.putExtra("image_id", picId);
		intent.putExtra("level", level);
		intent.putExtra("score", score);
		intent.putExtra("hseconds", hseconds);
		intent.putExtra("newRecord", newRecord);

		intent.putExtra("username", username);

		startActivityForResult(intent, GET_NEXTLEVEL);
	}

	/**
	 * Returns 2 if the level is already finished, 1 if it is the next one to play, else 0. If
	 * PicTafel3 is 1, levels 1, 2 and 3 give 2, 1 and 0. A missing key reads as 0, so level 1 of
	 * every table is playable.
	 */
	private int levelIsOpen(int table, int level) {
		// Get persisted data from Shared Prefs
		int status = 0;

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		int maxCurrentLevel = sharedPrefs.getInt("PicTafel" + table, 0);
		if (maxCurrentLevel >= level) {
			status = 2;
		} else if (maxCurrentLevel >= level - 1) {
			status = 1;
		}

		return status;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.prefs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent i = new Intent(this, PrefsActivity.class);
			startActivityForResult(i, RESULT_SETTINGS);
			break;

		case R.id.menu_about:
			AboutDialog about = new AboutDialog(this);
			about.setTitle(getString(R.string.about_this_app));
			about.show();
			break;

		case R.id.tts_settings:
			openTTSSettings();
			break;
			
		case R.id.renew_scores:
			renewScores();
			break;
			
		case R.id.remove_scores:
			resetScores();
			break;

		}
		return true;
	}

	public void openTTSSettings() {

		Intent intent = new Intent();
		// Opens the system text-to-speech settings screen through its intent action, in a new
		// task.
		intent.setAction("com.android.settings.TTS_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an Intent are ignored completely, with no orientation change.
		if (data != null) {
			boolean restoreOrientation = true;
			// Pins the screen to its current orientation while the result is handled;
			// prevOrientation is restored at the end. Any other orientation falls to the default
			// NOSENSOR case.
			int prevOrientation = getRequestedOrientation();
			int actOrientation = getResources().getConfiguration().orientation;

			switch (actOrientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				break;
			}

			// Dispatches on the result code that the child activity set, not on the request code.
			switch (resultCode) {
			case RESULT_SETTINGS:
				showUserSettings();
				break;
			case PLAY_AGAIN:
				// These locals shadow the fields of the same name.
				int tfl = data.getIntExtra("tafel", tableRequested);
				int lvl = data.getIntExtra("level", levelRequested);

				sendRekenMessage(tfl, lvl);
				break;
			case GET_NEXTLEVEL:
				int tfl2 = data.getIntExtra("tafel", tableRequested);
				int lvl2 = data.getIntExtra("level", levelRequested);

				// Going past the last level wraps to level 1 of the next table; table 4, level 4
				// becomes table 5, level 1.
				if (lvl2 > NUM_LEVELS) {
					lvl2 = 1;
					tfl2 = tfl2 + 1;
				}
				sendRekenMessage(tfl2, lvl2);
				break;
			case LEVEL_FINISHED:
				// Kept in fields because the dialog callbacks read them later, through
				// openLevelOverviewHighscore.
				this.tfl = data.getIntExtra("tafel", tableRequested);
				this.lvl = data.getIntExtra("level", levelRequested);

				// change the drawn image for this level to the full picture (on
				// return from gamemode)
				GridView gridview = (GridView) findViewById(R.id.gridview);
				// Redraws the grid so the just-finished cell can show its new state.
				gridview.invalidateViews();

				score = data.getStringExtra("totals");
				// 9999 is used when the child sent no time.
				hseconds = data.getIntExtra("hseconds", 9999);
				newRecord = data.getBooleanExtra("newRecord", false);

				if (newRecord) {
					// The dialog stays open past this method, so the orientation stays pinned
					// until one of its buttons restores it.
					restoreOrientation = false;

					final EditText input = new EditText(this);

					new AlertDialog.Builder(this)
							.setTitle(R.string.newrecordtitle)
							.setMessage(R.string.typeyournamemsg)
							.setView(input)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											username = input.getText().toString();
											setRequestedOrientation(prevOrientation);
											openLevelOverviewHighscore();
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// Cancel still continues to the overview, with "_"
											// stored as the name.
											username = "_";
											setRequestedOrientation(prevOrientation);
											openLevelOverviewHighscore();
										}
									}).show();

					// Prefilled after show(), with the last saved name.
					input.setText(username);
				} else {
					openLevelOverview(this.tfl, this.lvl, score, username, hseconds,
							newRecord);
				}

				break;
			}

			if (restoreOrientation) {
				setRequestedOrientation(prevOrientation);
			}

		}
	}
	
	// store the entered name and show the level overview

	private void openLevelOverviewHighscore() {
		// An empty name is not saved, but the overview still opens.
		if (username.length() > 0) {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// The key joins the level and then the table; level 2, table 13 gives "username213".
			editor.putString("username" + this.lvl + this.tfl, username);
			editor.putString("username", username);
			editor.commit();
		}
		openLevelOverview(this.tfl, this.lvl, score, username, hseconds, newRecord);
	}

	/**
	 * Collects some preference values, each with a default, and shows them in textViewScoreTotals
	 * if the current layout has that view, otherwise in a long toast.
	 */
	private void showUserSettings() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		StringBuilder builder = new StringBuilder();

		builder.append("\n Username: "
				+ sharedPrefs.getString("prefUsername", "NULL"));

		builder.append("\n"
				+ sharedPrefs.getBoolean("prefRememberLevel", false));

		builder.append("\n" + sharedPrefs.getString("prefCoinsPerTile", "-1"));

		builder.append("\n" + sharedPrefs.getBoolean("prefUseTTS", false));

		builder.append("\n" + sharedPrefs.getString("welcome_message", "NULL"));

		TextView settingsTextView = (TextView) findViewById(R.id.textViewScoreTotals);
		if (settingsTextView == null) {
			Toast.makeText(this, builder.toString(), Toast.LENGTH_LONG).show();
		} else {
			settingsTextView.setText(builder.toString());
		}
	}

	// public method to launch the calc mode
	public void sendRekenMessage(Integer tafel, Integer level) {
		// The table goes as a String under EXTRA_MESSAGE and the level as an Integer. Because
		// GET_NEXTLEVEL is the request code, the game's result comes back to onActivityResult.
		Intent intent = new Intent(this, RekenActivity.class);

		String message = tafel.toString();
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_LEVEL, level);

		startActivityForResult(intent, GET_NEXTLEVEL);
	}

	public void resetPrefs() {
		resetScores();
	}

	public void resetScores() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// Removes every score key for tables 0 to TABLE_COUNT and levels 1 to NUM_LEVELS. PicTafel
		// is removed once per level, which repeats the same removal, and the coin and start-index
		// preferences are dropped as well.
		for (int tbl = 0; tbl <= TABLE_COUNT; tbl++) {
			for (int lvl = 1; lvl <= NUM_LEVELS; lvl++) {
				editor.remove("TotalTime" + lvl + tbl);
				editor.remove("Totals" + lvl + tbl);
				editor.remove("username" + lvl + tbl);
				editor.remove("PicTafel" + tbl);
			}
		}
		editor.remove("prefCoinsPerTile");
		editor.remove("prefStartVtidx");

		editor.commit();


		// redraw the grid with the cleared scores
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.invalidateViews();

	}

	/**
	 * Fills progress at random. Tables 0 to newmax1 (0 to 20) each get a finished level from 0 to
	 * 3 and filler scores for those levels. If table 5 draws 2, it sets PicTafel5 = 2 along with
	 * keys such as "TotalTime15" and "TotalTime25".
	 */
	public void renewScores() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		Random rnd = new Random();
		int newmax1 = rnd.nextInt(21);
		for (int tbl = 0; tbl <= newmax1; tbl++) {
			int newmax = rnd.nextInt(4);
			editor.putInt("PicTafel" + tbl, newmax);
			for (int lvl = 1; lvl <= newmax; lvl++) {
				editor.putInt("TotalTime" + lvl + tbl, 12300);
				editor.putString("Totals" + lvl + tbl, "longtime");
				editor.putString("username" + lvl + tbl, "J.Doe");
			}
		}

		editor.commit();

		// redraw the grid with the generated scores
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.invalidateViews();

	}


}
