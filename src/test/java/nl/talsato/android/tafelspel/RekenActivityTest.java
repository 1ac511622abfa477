package nl.talsato.android.tafelspel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RekenActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private ActivityController<RekenActivity> controller;

	@Before
	public void quiet() {
		prefs.edit().putBoolean("prefUseTTS", false).putBoolean("prefGameSounds", false).commit();
	}

	@After
	public void stopTimer() {
		controller.destroy();
	}

	/** Starts the quiz with the extras that MainActivity.sendRekenMessage sends, and waits for the first question. */
	private RekenActivity startLevel(int table, int level) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), RekenActivity.class)
				.putExtra(MainActivity.EXTRA_MESSAGE, String.valueOf(table))
				.putExtra(MainActivity.EXTRA_LEVEL, level);
		controller = Robolectric.buildActivity(RekenActivity.class, start).setup();
		idle(2000);
		return controller.get();
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	static Vraag question() {
		return RekenActivity.vset.vraaglist.get(RekenActivity.vraagIndex);
	}

	static int rightKey() {
		return question().antwoorden.antwIdx + 1;
	}

	static List<Integer> wrongKeys() {
		List<Integer> keys = new ArrayList<Integer>();
		for (int key = 1; key <= question().antwoorden.antwoorden.size(); key++) {
			if (key != rightKey()) {
				keys.add(key);
			}
		}
		return keys;
	}

	static View key(RekenActivity quiz, int nr) {
		return quiz.findViewById(quiz.getResources().getIdentifier("button" + nr, "id", quiz.getPackageName()));
	}

	static void press(RekenActivity quiz, int nr) {
		key(quiz, nr).performClick();
	}

	static String som(RekenActivity quiz) {
		return ((TextView) quiz.findViewById(R.id.som)).getText().toString();
	}

	static int somColor(RekenActivity quiz) {
		return ((TextView) quiz.findViewById(R.id.som)).getCurrentTextColor();
	}

	static int coinBar(RekenActivity quiz) {
		return shadowOf(((ImageView) quiz.findViewById(R.id.ivcoins)).getDrawable()).getCreatedFromResId();
	}

	static int uncovered(RekenActivity quiz) {
		int count = 0;
		for (int part = 1; part <= 16; part++) {
			int id = quiz.getResources().getIdentifier("tvimg" + part, "id", quiz.getPackageName());
			count += quiz.findViewById(id).getVisibility() == View.INVISIBLE ? 1 : 0;
		}
		return count;
	}

	static String wrongCount(RekenActivity quiz) {
		return ((TextView) quiz.findViewById(R.id.totalen)).getText().toString().substring(4, 7).trim();
	}

	@Test
	public void rightAnswersShowTheSumEarnCoinsAndAFullRowUncoversAPart() {
		RekenActivity quiz = startLevel(3, 1);
		assertEquals(question().getVraagStr(), som(quiz));
		assertEquals(3, RekenActivity.answerRowSize);

		Vraag asked = question();
		press(quiz, rightKey());
		assertEquals(asked.getVraagCompl(), som(quiz));
		assertEquals(quiz.getResources().getColor(R.color.okColor), somColor(quiz));
		assertEquals(R.drawable.munt1h9, shadowOf(key(quiz, 1).getBackground()).getCreatedFromResId());
		idle(500);
		// the first questions of level 1 have a single key: a coin each, three fill the row
		assertEquals(R.drawable.munten31, coinBar(quiz));
		idle(2000);
		press(quiz, rightKey());
		idle(2500);
		assertEquals(R.drawable.munten32, coinBar(quiz));
		assertEquals(0, uncovered(quiz));

		press(quiz, rightKey());
		idle(800);
		assertEquals(1, uncovered(quiz));
		assertEquals(R.drawable.munten30, coinBar(quiz));
	}

	@Test
	public void wrongAnswersCostThePenaltyAndTheSecondShowsTheAnswerAsDoesATimeOut() {
		RekenActivity quiz = startLevel(4, 2);
		press(quiz, rightKey());
		idle(2500);
		// a quick answer earns a coin more than its digits: two of a row of four
		assertEquals(R.drawable.munten42, coinBar(quiz));

		Vraag first = RekenActivity.vset.vraaglist.get(0);
		Vraag asked = question();
		List<Integer> wrong = wrongKeys();
		sleep(20);
		press(quiz, wrong.get(0));
		assertEquals(asked.getVraagStr(), som(quiz));
		assertEquals(quiz.getResources().getColor(R.color.errorColor), somColor(quiz));
		assertEquals(R.drawable.munt0, shadowOf(key(quiz, wrong.get(0)).getBackground()).getCreatedFromResId());
		assertEquals("1", wrongCount(quiz));
		idle(500);
		assertEquals(R.drawable.munten40, coinBar(quiz));

		idle(2500);
		assertTrue(key(quiz, wrong.get(1)).isEnabled());
		assertFalse(key(quiz, wrong.get(0)).isEnabled());
		press(quiz, wrong.get(1));
		assertEquals(asked.getVraagCompl(), som(quiz));
		assertEquals(quiz.getResources().getColor(R.color.infoColor), somColor(quiz));
		assertTrue(question() != asked);
		// each try's time counts once in the total
		Object totals = ReflectionHelpers.getField(quiz, "totalsCounter");
		assertEquals(first.answerMillis + asked.answerMillis, (long) ReflectionHelpers.getField(totals, "millisTotal"));

		idle(2500);
		quiz.handleButton(0);
		assertEquals("3", wrongCount(quiz));
	}

	@Test
	public void correctionKeyOfTheTwelveKeyPadClearsTypedDigits() {
		RekenActivity quiz = startLevel(3, 3);
		assertEquals(quiz.getString(R.string.button_correction), ((TextView) key(quiz, 12)).getText().toString());
		// a two-digit question of the level's own kind: 7 x 3 = ??
		VraagTypes types = RekenActivity.vts;
		Vraag twoDigits = new Vraag(new Tafel(3), 7, types.vraagtypes.get(21), types.askedValueString, types.askedCharString,
				types.askedValueStringSpeechStart, types.askedValueStringSpeechMid, types.askedValueStringSpeechEnd);
		RekenActivity.vset.vraaglist.add(RekenActivity.vraagIndex + 1, twoDigits);
		press(quiz, rightKey());
		idle(2500);
		assertEquals("7 × 3 = ??", som(quiz));

		press(quiz, 2);
		assertEquals("7 × 3 = 2?", som(quiz));
		press(quiz, 12);
		assertEquals("7 × 3 = ??", som(quiz));
		// the time runs out with a digit typed: a wrong answer, then the question again
		press(quiz, 2);
		quiz.handleButton(0);
		assertEquals("1", wrongCount(quiz));
		assertEquals(quiz.getResources().getColor(R.color.errorColor), somColor(quiz));
		idle(2500);
		press(quiz, 2);
		press(quiz, 1);
		assertEquals("7 × 3 = 21", som(quiz));
		assertEquals(quiz.getResources().getColor(R.color.okColor), somColor(quiz));
	}

	@Test
	public void uncoveringTheLastPartEndsTheLevelWithItsResultAndStoresTheScore() {
		RekenActivity quiz = startLevel(5, 2);
		for (int answer = 0; answer < 100 && !quiz.isFinishing(); answer++) {
			press(quiz, rightKey());
			idle(2500);
		}
		assertTrue(quiz.isFinishing());
		assertEquals(MainActivity.LEVEL_FINISHED, shadowOf(quiz).getResultCode());
		Intent result = shadowOf(quiz).getResultIntent();
		assertEquals(5, result.getIntExtra("tafel", 0));
		assertEquals(2, result.getIntExtra("level", 0));
		assertTrue(result.getBooleanExtra("newRecord", false));
		assertTrue(result.getStringExtra("totals").contains("tafel 5"));
		assertTrue(result.hasExtra("hseconds"));
		assertEquals(2, prefs.getInt("PicTafel5", 0));
		assertEquals(result.getIntExtra("hseconds", -1), prefs.getInt("TotalTime25", -1), 1);
		assertEquals(result.getStringExtra("totals"), prefs.getString("Totals25", null));
	}

	@Test
	public void withSpeechOnTheQuestionIsSpokenOnceTtsIsReady() {
		prefs.edit().putBoolean("prefUseTTS", true).commit();
		RekenActivity quiz = startLevel(6, 1);
		assertEquals("", som(quiz));

		quiz.onInit(TextToSpeech.SUCCESS);
		idle(2000);
		assertEquals(question().getVraagStr(), som(quiz));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals(question().getVraagStr_speech(), shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void withSoundsOnARightAnswerPlaysItsCoinSound() {
		prefs.edit().putBoolean("prefGameSounds", true).commit();
		RekenActivity quiz = startLevel(3, 1);
		press(quiz, rightKey());
		idle(200);
		SoundManager sounds = ReflectionHelpers.getField(quiz, "mSoundManager");
		SoundPool pool = ReflectionHelpers.getField(sounds, "mSoundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.coin1));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.zingzong));
	}
}
