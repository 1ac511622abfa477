/*
 * Runs one level of a times-table quiz: it reads the table and level from the launching intent,
 * builds a question set, and shows each question with a row of on-screen answer keys. A background
 * Timer ticks every INTERVAL ms to refresh the time display, and it forces a timeout answer
 * through handleButton(0) once a question runs past ANSWERTIMEOUT. Each key press goes to
 * handleButton, which collects answer parts, checks the answer and updates the TotalsCounter
 * statistics and the PicPartCounter coin bar. It then posts delayed Runnables on the main thread
 * that clear the coins, reveal a picture tile and show the next question. When the last picture
 * part is earned, the level result and highscore are stored and the activity finishes with
 * LEVEL_FINISHED.
 */
package nl.talsato.android.tafelspel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RekenActivity extends Activity implements TextToSpeech.OnInitListener {

	/**
	 * Public static, so the current question state can be reached without an activity instance;
	 * createVraagSet replaces it on every onCreate.
	 */
	public static VraagSet vset;
	public static TafelSet tset;	
	public static VraagTypes vts;
	/**
	 * Table being practised, parsed from the intent; a value of 0 is turned into 1 after the
	 * question set is built.
	 */
	private Integer actTafel = 1;
	/**
	 * Level from EXTRA_LEVEL (default 1). It selects the layout and key count, the penalty, the
	 * coins per picture part and the picture number.
	 */
	public Integer picLevelAct = 0;
	public Integer picLevelMax = 0;
	private Integer picId = 0;
	private PicPartCounter picPartCounter;
	private TotalsCounter totalsCounter;
	private MyKeyBoard mykeyboard;
	/**
	 * Coins taken off per wrong answer: the level, capped at 2.
	 */
	private int penalty = 1;
	private Integer antwoord = -1;
	private Integer buttonPressed = -1;
	/**
	 * Answer parts typed so far for the current question; cleared after a complete answer or by
	 * the correction key.
	 */
	private String stypedDigits = "";
	private int digitsTypedCount = 0;
	private int errorsMax = 2; // max errors after which correct answer is shown
	/**
	 * Wrong complete answers on the current question; reset after a correct answer or once
	 * errorsMax is reached.
	 */
	private int errorsTyped = 0;
	private TextToSpeech tts;
	/**
	 * Coins needed to earn one picture part, set to 3 + level - 1 (level 2 gives 4); also part of
	 * the coin-bar drawable name.
	 */
	public static int answerRowSize = 3;
	/**
	 * Index of the current question in vset.vraaglist; handleButton advances it after a correct
	 * answer or after errorsMax wrong ones.
	 */
	public static Integer vraagIndex = 0;
	private boolean speechEnabled = false;
	private boolean soundsEnabled = false;
	private boolean musicEnabled = false;
	private boolean pictureFinished = false;
	private boolean isRepeated = false; // true after first repetition of wrong questions
	private boolean isSeriesRepeated = false; // true when personal 'wrongs' are shown again 
	private int numkeys = 3; // nr of onscreen keys available to user
	private TextView chrono;
	private TimerTask task;
	private Timer timer;
	private SoundManager mSoundManager;	
	
	static final long TIMERSTARTDELAY = 300; // ms delay to start timer
	static final long INTERVAL = 100;    // ms, update frequency of displayed time
	static final long TIMEOUT = 36000000;  // ms timeout period
	static final long ANSWERTIMEOUT = 30000; // ms timeout period per question

	public final static int AVGTIME_NO_PENALTY = 1500;
	public final static int AVGTIME_1_PENALTY = 2000;
	public final static int AVGTIME_2_PENALTY = 2500;
	
	/**
	 * Text read out by mSpeak and mSpeakFull; handleButton sets it just before posting either of
	 * them.
	 */
	protected String speakAntwoord;

	/**
	 * Together with LEVELSTARTTIME these form the quick-answer limit in handleButton, e.g. two
	 * parts at level 1 give 400 + 2*700 + 0 = 1800 ms.
	 */
	private final static int SPEEDSTARTTIME = 400;
	private final static int SPEEDBONUSTIME = 700;
	private static final int DEFAULTROWSIZE = 3;
	/**
	 * Delays in ms for the Runnables posted after an answer, measured from the moment the answer
	 * is handled.
	 */
	private static final int UPDATECOINSDELAY = 400;
	private static final int UPDATEPICPARTDELAY = 700;
	private static final int LEVELSTARTTIME = 300;
	private static final int NEWQUESTIONDELAY = 900;
	private static final int NEWQUESTIONKEYBOARDDELAY = 700;
	
	/**
	 * Sets up the level. Window features are requested before setContentView, sounds and prefs are
	 * loaded, and the layout is chosen by level: 3 keys below level 2, 6 at level 2, 12 above. The
	 * questions and counters are built, then the ticking timer is started. The first question is
	 * shown either here or from onInit once speech is ready.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB){
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		}
		else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);

		soundsEnabled = SP.getBoolean("prefGameSounds", true);
		speechEnabled = SP.getBoolean("prefUseTTS", true);

		// musicEnabled is never set true in this class, so the SoundManager exists only when game
		// sounds are on; the coin, tile and empty sounds check soundsEnabled before playing.
		if (soundsEnabled | musicEnabled)
		{
			mSoundManager = new SoundManager();
			mSoundManager.initSounds(getBaseContext());
			// Sound ids 1 to 5 are the ids used by the play*Sound methods below.
			mSoundManager.addSound(1, R.raw.coin1);
			mSoundManager.addSound(2, R.raw.zingzong);
			mSoundManager.addSound(3, R.raw.turn_tile3);
			mSoundManager.addSound(4, R.raw.coin2);
			mSoundManager.addSound(5, R.raw.coin3);
		}
		   
		//Inform the system that this activity has volume control for the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		
		// Get the message from the intent
		Intent intent = getIntent();
		// The extra must be a decimal table number: Integer.parseInt throws NumberFormatException
		// on null or empty text, so createVraagSet never sees an empty string from here.
		String tafelset = intent.getStringExtra(MainActivity.EXTRA_MESSAGE);
		actTafel = Integer.parseInt(tafelset);
		picLevelAct = intent.getIntExtra(MainActivity.EXTRA_LEVEL, 1);
		
		// The cover tiles tvimg1..tvimg16 must exist in each of the three layouts, since
		// PicPartCounter looks each one up by name.
		int maxPictureParts = 16;
		if (picLevelAct < 2)
		{
			setContentView(R.layout.activity_tafels_3keys);
		}
		else if (picLevelAct < 3)
		{
			setContentView(R.layout.activity_tafels6keys);
			numkeys = 6;
		}
		else
		{
			setContentView(R.layout.activity_tafels10keys);
			numkeys = 12;
		}

		// Set title bar
		if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_1);
			// Keeps the last characters of the three-star string; when NUM_LEVELS is 3, level 2
			// gives two stars. An index outside 0..3 throws.
			String levelstr = "***".substring(MainActivity.NUM_LEVELS-picLevelAct);
			TextView rightText = (TextView) findViewById( R.id.right_text );
			rightText.setText( String.format(getString(R.string.leveltitle),actTafel,levelstr) );
		}

		chrono = (TextView) findViewById(R.id.chronometer);
		
		createVraagSet(tafelset, picLevelAct);

		if (speechEnabled) {
			tts = new TextToSpeech(this, this);
		}

		mykeyboard = new MyKeyBoard(numkeys);
		totalsCounter = new TotalsCounter();

		// The counter looks up views in its constructor, so it must be created after
		// setContentView.
		picPartCounter = new PicPartCounter(maxPictureParts);
		// Keeps getPicNr from getting table 0, which would give a negative picture number, e.g.
		// (0-1)*3 + 0 = -3.
		if (actTafel == 0) actTafel = 1;
		setNewPuzzlePicture();

		timer=new Timer(); 
		// Runs on the Timer's own thread. elapsed only grows while the counter is not paused, and
		// after TIMEOUT ms of ticks the task shows the time once more and cancels itself.
		task = new TimerTask() {

			protected long elapsed = 0 ;

			@Override
			public void run() {
				if (!totalsCounter.timerPaused)
				{
					elapsed+=INTERVAL ;
					if (elapsed>=TIMEOUT) {
						cancel();
						displaytext(totalsCounter.getTimes());
					} else if (totalsCounter.timerRunning){
						displaytext(totalsCounter.getTimes());
					}
				}
			}
		};

		// The first tick comes after TIMERSTARTDELAY ms, then one every INTERVAL ms.
		timer.scheduleAtFixedRate(task,TIMERSTARTDELAY,INTERVAL);

		// With speech on, onInit calls showFirstCalculation instead, so the first question is
		// scheduled exactly once either way.
		if (!speechEnabled) {
			showFirstCalculation();	        
		}
	}

	/**
	 * The timer thread cannot touch views, so the text update is handed to the UI thread.
	 */
	private void displaytext(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chrono.setText(text);
			}
		});
	}

	
	public void playMusic()
	{
		int musPiece = 6; //the MUSIC sound from the sound Manager to play.
		
		//Play a sound with an infinite number of loops.
		mSoundManager.playLoopedSound(musPiece);		
	}

	public void playEmptySound()
	{
		mSoundManager.playSound(2);		
	}

	public void playCoinSound()
	{
		mSoundManager.playSound(1);		
	}
	
	public void playCoin2Sound()
	{
		mSoundManager.playSound(4);		
	}

	public void playCoin3Sound()
	{
		mSoundManager.playSound(5);		
	}

	public void playTileSound()
	{
		mSoundManager.playSound(3);		
	}
	
	/**
	 * Three pictures per table, numbered from 0, e.g. table 4 level 2 gives 3*3 + 1 = 10, so
	 * resource "pic10".
	 */
	private int getPicNr(int tbl, int lvl)
	{
		return (tbl-1) * 3 + (lvl-1);
	}
	
	/**
	 * Looks up the raw resource by name and caches it in picId; getIdentifier returns 0 when no
	 * such resource exists.
	 */
	private int getPicId(final int picnr)
	{
		picId = getResources().getIdentifier("pic" + picnr, "raw", getPackageName()) ; 
		return picId;
	}
	
	public void setNewPuzzlePicture()
	{
			ImageView vw = (ImageView) findViewById(R.id.puzzle_image);
			vw.setImageResource(getPicId(getPicNr(actTafel, picLevelAct )));
	}
	
	/**
	 * Stores the question-type index under a level-and-table key, e.g. level 2 table 7 gives
	 * "VTIdxTafel27". saveHighscore must run before the intent is filled, because it sets
	 * newRecord; hseconds is the total time in hundredths of a second.
	 */
	private void showFullPicture()
	{
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor SPedit = SP.edit();
		// store current Vraagtype index after Full level has been reached
		SPedit.putInt("VTIdxTafel" + picLevelAct + actTafel, vset.getVtIndex());
		SPedit.commit();

		totalsCounter.saveHighscore(this);
		Intent i = new Intent();
		i.putExtra( "tafel",actTafel);
		i.putExtra( "level",picLevelAct);
		i.putExtra( "totals",totalsCounter.getScore());
		i.putExtra( "hseconds",(int)totalsCounter.millisTotal/10);
		i.putExtra( "newRecord",totalsCounter.newRecord);
		setResult(MainActivity.LEVEL_FINISHED, i);
		finish();
	}

	

	/**
	 * An empty tafelset means table 9, otherwise the single given table. Level must be 1 or more
	 * and within START_LEVEL_IF_NOT_DEFINED, e.g. level 3 gives row size 5, penalty 2 and that
	 * array's third start index.
	 */
	private void createVraagSet(String tafelset, int level) // create basic questionset based on given level
	{
		int endTafel = 9;
		
		if (tafelset.length() > 0)
		{
		int startTafel = Integer.parseInt(tafelset); 
		endTafel = startTafel;
		}
		answerRowSize =  DEFAULTROWSIZE + level -1; 
		
		penalty = level;
		if (penalty > 2) penalty = 2;

		int vtIndex = VraagTypes.START_LEVEL_IF_NOT_DEFINED[level-1];

		tset = new TafelSet(endTafel, true);
		vts = new VraagTypes(this);
		vset = new VraagSet(tset, vts, vtIndex, this);
		vraagIndex = 0;
	}

	/**
	 * Second stage of showing a question: it speaks it, enables the keys, clears the part count
	 * and starts the per-question timer, so timing begins only now.
	 */
	private void showQuestion() {

		Vraag vact = vset.vraaglist.get(vraagIndex);

		if (speechEnabled) {
			speakQuestion(vact);
		}

		mykeyboard.enableKeys(vact);

		digitsTypedCount = 0;
		// start timer for this question
		totalsCounter.setStartTimer();

	}

	/**
	 * First stage: it labels the keys, shows the question in black and the neutral image. Keys
	 * disabled after the previous answer stay disabled until showQuestion runs.
	 */
	private void showQuestionKeyboard() {

		Vraag vact = vset.vraaglist.get(vraagIndex);
		
		mykeyboard.showKeyboard(vact);
		picPartCounter.updateAnswerGraph();
		
		TextView textView = (TextView) findViewById(R.id.som);
		textView.setTextColor(Color.BLACK);
		
		System.out.print("showQuestion: vraagindex = " + vraagIndex);
		String message = vact.getVraagStr(); 
		textView.setText(message);
		
		ImageView vw = (ImageView) findViewById(R.id.androidhead) ;
		vw.setImageResource(R.drawable.androidhead);


	}

	/**
	 * QUEUE_FLUSH drops any pending utterance. tts exists here because this is only called when
	 * speechEnabled, the case in which onCreate created it.
	 */
	private void speakQuestion(Vraag vact) {
		String utterance = vact.getVraagStr_speech();
				
		tts.speak(utterance, TextToSpeech.QUEUE_FLUSH, null);
	}

	
	/**
	 * Colours characters 0-2 green and 4-6 red, so the formatted totals text must be at least
	 * seven characters long or setSpan throws.
	 */
	@SuppressWarnings("deprecation")
	private void showTotals() {
		TextView tvTotals = (TextView) findViewById(R.id.totalen);
		SpannableString msgTot = new SpannableString(totalsCounter.getTotals());
		msgTot.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 3, 0);
		msgTot.setSpan(new ForegroundColorSpan(Color.RED), 4, 7, 0);
		tvTotals.setText(msgTot, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Tracks coins earned toward the next picture part and which cover tile to remove next.
	 * partsarr is a shuffled order of 0..maxPictureParts-1, partNr is a 1-based position in it,
	 * and tile number = partsarr[partNr-1] + 1.
	 */
	private class PicPartCounter
	{
		private int updPictureView = 0;
		public int partNr = 1;
		private Integer maxPictureParts = 12;

		public int answerCount = 0;
		private int[] partsarr;

		public PicPartCounter(Integer maxPictureParts)
		{
			this.maxPictureParts = maxPictureParts;
			partsarr = shuffled(maxPictureParts);

			setPicturePartsHidden();
			updateAnswerGraph();
		}

		/**
		 * The loop adds coinCount, then flags a reveal once the row is full, e.g. row 3 with 2
		 * coins plus 2 gives 4, which flags a reveal; the surplus is dropped when
		 * updatePictureView resets the count.
		 */
		public void answered_OK(int coinCount)
		{
			for(  int i = 0 ;  i < coinCount ;  i++ ) // coin per digit)
			{
				answerCount++;
			}
			if (answerCount >= answerRowSize)
			{
				updPictureView = 1; // trigger revealing of picture part
			}
			else
			{
				updPictureView = 0;
			}
		}

		/**
		 * Runs delayed after an answer: on a flagged reveal it plays the tile sound, removes one
		 * cover tile and starts the coin count again from 0.
		 */
		public void updatePictureView() {
			if (updPictureView ==1)
			{
				if (soundsEnabled) playTileSound();
				// reveil picture part
				setPicturePartUnhidden(partsarr[partNr-1]+1);
				updPictureView = 0;
				// clear hit counts after successful puzzle piece reveal
				answerCount = 0; 
			}

			updateAnswerGraph();
		}

		
		/**
		 * handleButton calls this straight away, before the delayed updatePictureView, so that
		 * reveal reads the already advanced partNr. A flagged reveal at the last part sets
		 * pictureFinished instead, and handleButton then ends the level.
		 */
		public void updatePicturePart() // next part
		{
			if (updPictureView == 1)
			{
				if (partNr == maxPictureParts)
				{
					pictureFinished = true;
				}
				else
				{
					partNr++;
				}
			}

		}

		/**
		 * Clamps the count, then picks the drawable "munten" + row size + count, e.g. row 4 with 2
		 * coins gives "munten42"; a drawable must exist for every such pair.
		 */
		private void updateAnswerGraph() { // update bar to show number of correct items
			if (answerCount>answerRowSize) answerCount = answerRowSize;
			int imgid = getResources().getIdentifier("munten" + answerRowSize + answerCount, "drawable", getPackageName()) ; 

			ImageView iv = (ImageView) RekenActivity.this.findViewById(R.id.ivcoins);
			iv.setImageResource(imgid);
		}


		/**
		 * E.g. penalty 2 with 1 coin leaves 0 coins.
		 */
		public void answered_FALSE()
		{
			answerCount = answerCount-penalty < 0 ? 0:answerCount-penalty; // remove penalty coins, not below zero
		}

		/**
		 * Hides the cover TextView tvimg<part>, which takes that cover tile away from the picture.
		 */
		private void setPicturePartUnhidden(int part) {

			String name = "tvimg" + part;
			int resID = getResources().getIdentifier(name, "id", getPackageName());
			TextView vw = (TextView) RekenActivity.this.findViewById(resID);
			vw.setVisibility(View.INVISIBLE);
		}

		/**
		 * Shows every cover tile again, each with its own random opaque colour.
		 */
		public void setPicturePartsHidden() {
			Random rnd =  new Random();
			for( int i = 1 ; i <= maxPictureParts ; i++ ) // matching text field
			{
				String name = "tvimg" + i ;
				int resID = getResources().getIdentifier(name, "id", getPackageName());
				TextView tv = (TextView) RekenActivity.this.findViewById(resID);
				tv.setVisibility(View.VISIBLE);
				
				// nextInt gives 0..16777214. Subtracting 2^24 yields a negative int whose top byte
				// is 0xff, which is an opaque random colour.
				int newColor = rnd.nextInt(16777215) - 16777216;
				tv.setBackgroundColor(newColor);
			}

		}
	}

	/**
	 * Drives the answer keys, which are found by the ids "button1".."buttonN". Between presses it
	 * remembers the pressed key and its coin count for removeCoins.
	 */
	private class MyKeyBoard
	{
		public int buttonCount = 3;
		boolean numKeyboard = false;
		private int pressedKeyNr = -1;
		private int coinCount = 0;


		public MyKeyBoard(int numkeys)
		{
			this.buttonCount = numkeys;
		}

		public void showKeyboard(Vraag vact)
		{
			int i;
			int numButtons = vact.antwoorden.antwoorden.size();

			// True only on the 12-key layout when a question offers exactly ten answers whose last
			// value is 0; key 12 then becomes the correction key, which handleButton handles.
			numKeyboard = buttonCount > 10 && numButtons == 10 && vact.antwoorden.antwoorden.get(numButtons-1) == 0;		

			//Show buttons that are functional
			for (i = 1; i <= buttonCount; i++)
			{
				int id = getResources().getIdentifier("button" + i, "id", getPackageName());
				View btn = findViewById(id);
				if (i <= numButtons){
					String antw = vact.antwoorden.getAntwoord(i-1);
					if (btn.getVisibility()!= View.VISIBLE)
					{
						btn.setVisibility(View.VISIBLE);
					}
					{
						// Resets the coin image that showDisabledKeys may have left on the key.
						btn.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.btn_default));
						TextView tv = (TextView) btn;
						if (tv.getText() != antw)
						{tv.setText(antw);}
					}
				}
				else
				{
					if (numKeyboard && i==buttonCount)
					{
						TextView tv = (TextView) btn;
						String cButton = getResources().getString(R.string.button_correction);
						if (tv.getText() != cButton)
						{tv.setText(cButton);}
						if (btn.getVisibility()!= View.VISIBLE)
						{
							btn.setVisibility(View.VISIBLE);
						} 

						btn.setEnabled(true);
					}
					else
					{
						if (btn.getVisibility() != View.INVISIBLE)
						{
							btn.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			// Sizes the key area by row count using integer division, e.g. 10 answers give 10/3 +
			// 1 = 4 rows and a weight sum of 0.36.
			if (buttonCount > 3) {
				LinearLayout keyboard = (LinearLayout) findViewById(R.id.sub_keyboardlayout);
				int numRows = numButtons / 3 +1;
				keyboard.setWeightSum((float)(numRows * 0.09));
			}
		}

		/**
		 * Enables the answer keys for the question. A key that is disabled and whose value is
		 * already in vact.answered stays disabled; keys past the answer count are left as they
		 * are.
		 */
		public void enableKeys(Vraag vact)
		{
			int i;
			int numButtons = vact.antwoorden.antwoorden.size();

			numKeyboard = buttonCount > 10 && numButtons == 10 && vact.antwoorden.antwoorden.get(numButtons-1) == 0;		

			//Enable buttons that are functional
			for (i = 1; i <= buttonCount; i++)
			{
				int id = getResources().getIdentifier("button" + i, "id", getPackageName());
				View btn = findViewById(id);
				if (i <= numButtons){
					Integer antwval = vact.antwoorden.getAntwoordValue(i-1);
					if (btn.isEnabled() || vact.answered==null || !vact.answered.contains(antwval)){

						btn.setEnabled(true);
					}
				}
			}
		}

		/**
		 * Restores the default background of the key pressed last and returns its coin count. It
		 * returns 0 when no key is pending, and after one call it returns 0 until the next press.
		 */
		public int removeCoins()
		{
			int count = 0;
			View btn;
			if (pressedKeyNr != -1){
				int id = getResources().getIdentifier("button" + pressedKeyNr, "id", getPackageName());
				{
					btn = findViewById(id);
					if (btn !=null) btn.setBackgroundResource(android.R.drawable.btn_default);
				}
				pressedKeyNr = -1;
				count = coinCount;
			}
			return count;
		} 


		/**
		 * Paints the pressed key with a 1, 2 or 3-coin image (more than 3 also gets 3), or the
		 * empty image on a wrong answer, and then disables every key. The coin sound is delayed
		 * 100 ms. On a timeout keyPressed is 0, so no key is painted.
		 */
		public void showDisabledKeys(Integer keyPressed, boolean answerCorrect, int numCoins) {

			pressedKeyNr = keyPressed;
			coinCount = numCoins;

			//Show disabled buttons
			for (int i = 1; i <= buttonCount; i++){
				int id = getResources().getIdentifier("button" + i, "id", getPackageName());
				Button btn = (Button) findViewById(id);

				if (i==keyPressed){
					if (answerCorrect) 
					{

						Handler myHandler = new Handler();

						if (numCoins <= 1)
						{
							btn.setBackgroundResource(R.drawable.munt1h9);
							if (soundsEnabled) myHandler.postDelayed(mPlayCoinSound , 100 ); 
						}
						else if (numCoins <= 2)
						{
							btn.setBackgroundResource(R.drawable.munt2h9);
							if (soundsEnabled) myHandler.postDelayed(mPlayCoinSound2 , 100 ); 
						}
						else
						{
							btn.setBackgroundResource(R.drawable.munt3h9);
							if (soundsEnabled) myHandler.postDelayed(mPlayCoinSound3 , 100 ); 
					}
					} else {
						btn.setBackgroundResource(R.drawable.munt0);
						if (soundsEnabled) playEmptySound();						
					}
				}

				if (btn.isEnabled()){
					btn.setEnabled(false);
				}
			}
		} 
	}

	/**
	 * Click handlers for the keys: each passes its 1-based key number, which handleButton uses as
	 * an index into the answer list, except that 12 is the correction key.
	 */
	public void sendAntwoord1(View view) {
		buttonPressed = 1; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord2(View view) {
		buttonPressed = 2; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord3(View view) {
		buttonPressed = 3; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord4(View view) {
		buttonPressed = 4; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord5(View view) {
		buttonPressed = 5; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord6(View view) {
		buttonPressed = 6; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord7(View view) {
		buttonPressed = 7; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord8(View view) {
		buttonPressed = 8; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord9(View view) {
		buttonPressed = 9; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord10(View view) {
		buttonPressed = 10; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord11(View view) {
		buttonPressed = 11; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord12(View view) {
		buttonPressed = 12; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord13(View view) {
		buttonPressed = 13; 
		handleButton(buttonPressed);
	}

	public void sendAntwoord14(View view) {
		buttonPressed = 14; 
		handleButton(buttonPressed);
	}
	
	/**
	 * QUEUE_FLUSH cuts off the question still being spoken.
	 */
	private Runnable mSpeak = new Runnable() {
	    @Override 
	    public void run() {
	    	if (speechEnabled){
	    	tts.speak(speakAntwoord, TextToSpeech.QUEUE_FLUSH, null);
	    	}
	    };
	};
	/**
	 * QUEUE_ADD speaks the full answer after whatever is already queued.
	 */
	private Runnable mSpeakFull = new Runnable() {
		public void run() {
			if (speechEnabled){
				tts.speak(speakAntwoord, TextToSpeech.QUEUE_ADD, null);
			}
		};
	};

	/**
	 * Posted after mShowNewCalcKeyBoard, so the keys are labelled before they are enabled and
	 * timed.
	 */
	private Runnable mShowNewCalculation = new Runnable() {
		public void run() {
			showQuestion();	        	
		};
	};
	private Runnable mShowNewCalcKeyBoard = new Runnable() {
		public void run() {
			showQuestionKeyboard();
			picPartCounter.updateAnswerGraph();
		};
	};
	/**
	 * Clears the coin image from the pressed key and redraws the coin bar.
	 */
	private Runnable mUpdateCoins= new Runnable() {
		public void run() {
			mykeyboard.removeCoins();
			picPartCounter.updateAnswerGraph();
		};
	};
	private Runnable mUpdatePicPart = new Runnable() {
		public void run() {
			picPartCounter.updatePictureView();
			picPartCounter.updateAnswerGraph();
		};
	};
	/**
	 * Posted with a short delay from showDisabledKeys so the sound follows the coin image.
	 */
	private Runnable mPlayCoinSound = new Runnable() {
		public void run() {
			playCoinSound();
		};
	};
	private Runnable mPlayCoinSound2 = new Runnable() {
		public void run() {
			playCoin2Sound();
		};
	};
	private Runnable mPlayCoinSound3 = new Runnable() {
		public void run() {
			playCoin3Sound();
		};
	};

	/**
	 * Handles one key press: 0 means a timeout, 12 is the correction key, and any other number
	 * appends that key's answer value. Each press counts as one part whatever its length, and
	 * getDigitsReqd parts make a complete answer. A complete answer is scored, and then the coin,
	 * tile and next-question updates are scheduled.
	 */
	public void handleButton(Integer btnAntw) {
		Vraag vact = vset.vraaglist.get(vraagIndex);
		TextView textView;
		boolean corrKey = false;
		boolean timeOut = false;
		if (btnAntw == 0) timeOut = true;
		
		if (btnAntw == 12) corrKey = true;
		int reqdDigits = vact.getDigitsReqd();
		// On timeout, "-1" is stored as the typed value and digitsTypedCount is raised to
		// reqdDigits, so the full-answer branch below runs and parseInt yields -1.
		if (timeOut){
			stypedDigits = "-1";
			digitsTypedCount = reqdDigits;
		} else if (corrKey) // 'X' correction key
		{
				if  (digitsTypedCount>0){
					digitsTypedCount=0;
					stypedDigits = "";
				}
			}else
			{
				// Appends the answer value shown on key btnAntw, taken from the question's answer
				// list.
				stypedDigits = stypedDigits + vact.antwoorden.antwoorden.get(btnAntw-1).toString(); // scan from vraagset list
				digitsTypedCount++;
			}
			textView = (TextView) findViewById(R.id.som);
			String message;
			// Still incomplete: only the partial answer is shown; nothing is scored and the keys
			// stay enabled.
			if (reqdDigits > digitsTypedCount) // show current calcpart
			{
				message = vact.getVraagStr(stypedDigits);
				textView.setText(message);
			}else
				if (reqdDigits==digitsTypedCount) // calcpart full, check for complete answer
				{
					antwoord = Integer.parseInt(stypedDigits);
					stypedDigits = "";
					int prevQuestionDelay=0;
					boolean antwoordCorrect = vact.isCorrect(antwoord); // correct? 
					if (antwoordCorrect) // calculation was correct
					{
						// Must run before vraagIndex changes, because answered reads the current
						// question through vraagIndex.
						totalsCounter.answered_OK();
						// answerMillis holds the time over all attempts at this question, so the
						// extra coin needs the total to stay under the limit, e.g. two parts at
						// level 2 give 400 + 1400 + 300 = 2100 ms. The raised reqdDigits becomes
						// the coin count and the coin image.
						int quickTime = SPEEDSTARTTIME+SPEEDBONUSTIME*reqdDigits+(picLevelAct-1)*LEVELSTARTTIME;  // special counts if answer was quick enough
							if (vact.answerMillis <= quickTime && vact.vt.getOptionCount()>1) // add extra coin for quick answer
						{
							reqdDigits++;
						}
						
						// OKOnly and GoedFout questions skip the spoken part. The 500 ms extra
						// delay applies even when speech is off.
						if (vact.vt.getInvoerType() != InvoerType.OKOnly && vact.vt.getInvoerType() != InvoerType.GoedFout)
						{
						speakAntwoord = " " + Integer.toString(vact.getReqdCalcPartValueComplete()) + ":";
						if (speechEnabled) {
							Handler myHandler = new Handler();
							myHandler.post(mSpeak); // speak out answer
						}
						prevQuestionDelay=500;
						}// speak part answer
						vact.setAnswerCorrect(true);
						message = vact.getVraagCompl();
						textView.setText(message);
						textView.setTextColor(getResources().getColor(R.color.okColor));
						ImageView vw = (ImageView) findViewById(R.id.androidhead) ;
						vw.setImageResource(R.drawable.happydroid);
						picPartCounter.answered_OK(reqdDigits);
						// set graph, check for new puzzle part
						vraagIndex++;
						isRepeated = false;
						errorsTyped = 0;
					}
					else
					{
						totalsCounter.answered_FALSE();
						picPartCounter.answered_FALSE();
						errorsTyped++;
						// A wrong question is queued for repetition at most once until it is
						// answered or passed.
						if (!isRepeated){
						if (vact.vt.getRepeatWrongs() == VraagType.AFTERNEXTQUESTION) 
							vset.repeatQuestionAfterNext(vraagIndex);
						isRepeated = true;
						}
						// After errorsMax wrong answers the correct answer is shown in the info
						// colour and the game moves on; when speech is on, the full answer is read
						// with a 1500 ms extra delay.
						if (errorsTyped>=errorsMax)
						{
							errorsTyped = 0;
							vraagIndex++;
							isRepeated = false;
							message = vact.getVraagCompl();
							if (speechEnabled) {
								speakAntwoord = vact.getVraagCompl_speech();
								Handler myHandler = new Handler();
								prevQuestionDelay=1500;
								myHandler.post(mSpeakFull);}
							textView.setText(message);
							textView.setTextColor(getResources().getColor(R.color.infoColor));
						}else
						{
							message = vact.getVraagStr();
							textView.setText(message);
							textView.setTextColor(getResources().getColor(R.color.errorColor));
							prevQuestionDelay=600;
						}
					}

					showTotals();
					totalsCounter.newQuestion();
					// Repeats wrong questions once per series. If the list end is still reached
					// afterwards, the next check renews the set straight away.
					if (vraagIndex>=vset.vraaglist.size() && !isSeriesRepeated && vact.vt.getRepeatWrongs()==VraagType.AFTERSERIES) // at end of questions set; wrong questions are repeated once
					{
						isSeriesRepeated = true;
						vset.repeatWrongs(); // repeat any wrong questions (vaster)
					}
					if (vraagIndex>=vset.vraaglist.size()) // at end of questions set; previous set is renewed
					{
						isSeriesRepeated = false;
						vset.renewVraagSet();		
						totalsCounter.newSeries();
					}

					// This runs after vraagIndex may have moved on, but it only uses the key, the
					// result and the coin count.
					mykeyboard.showDisabledKeys(btnAntw, antwoordCorrect, reqdDigits);
					picPartCounter.updatePicturePart();
					// E.g. a correct answer with spoken part (500 ms): coins clear at 400 ms, the
					// tile at 700, the keys at 1400 and the question at 2100.
					if (!pictureFinished){
						Handler myHandler = new Handler();
						myHandler.postDelayed(mUpdateCoins , UPDATECOINSDELAY ); 

						myHandler.postDelayed(mUpdatePicPart , UPDATEPICPARTDELAY ); 
				        
						myHandler.postDelayed(mShowNewCalcKeyBoard , prevQuestionDelay+NEWQUESTIONDELAY ); 
				        
				        myHandler.postDelayed(mShowNewCalculation , prevQuestionDelay+NEWQUESTIONDELAY+NEWQUESTIONKEYBOARDDELAY );
				        } 
					else
					{
						showFullPicture();
					}
				}else
				{
					// More parts than required; the input is ignored.
					System.out.println(" answer unexpected:reqdDigits < typed " );
				}

	}

	/**
	 * Builds 0..len-1 and shuffles it in place.
	 */
	public int[] shuffled(int len)
	{
		int[] s = new int[len];
		for (int i = 0; i < len; i++) s[i] = i;
		shuffle(s);
		return s;
	}

	public static void shuffle(int []array) {
		Random rng = new Random();  // i.e., java.util.Random.
		int n = array.length;
		while (n > 1) {
			int k = rng.nextInt(n);  // 0 <= k < n.
			n--;                     // n is now the last pertinent index;
			int temp = array[n];     // swap array[n] with array[k] (does nothing if k == n).
			array[n] = array[k];
			array[k] = temp;
		}
	};


	/**
	 * Sets pitch and speed from preferences, where -1 means unset, and then always starts the
	 * game, even if initialisation failed. Pitch 75 gives 1.0. A speed above 50 uses (v - 25)/75,
	 * e.g. 100 gives 1.0, and 50 or less uses v/200 + 0.09, e.g. 50 gives 0.34.
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			System.out.print("speech enabled");

			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
			int speechPitch = SP.getInt("prefTTSPitch", -1);
			if (speechPitch > 0 )
			tts.setPitch(((float)speechPitch) / 75); // normal: 1.0
			int speechSpeed = SP.getInt("prefTTSSpeed", -1);
			if (speechSpeed > -1)
			{
				if (speechSpeed > 50)
				{
					speechSpeed -=25;
					tts.setSpeechRate(((float)speechSpeed) / 75);
					
				}
				else
				{			
					tts.setSpeechRate((float) ((float)speechSpeed / 200 + 0.09)); // normal: 1.0
				}
			}
		}
		else
			Toast.makeText(this, "TTS initialisation failed", Toast.LENGTH_LONG).show();
		showFirstCalculation();

	}

	
	/**
	 * Same two-stage schedule as after an answer without extra delay: keys at 900 ms, question and
	 * timer at 1600 ms.
	 */
	public void showFirstCalculation() {
    	Handler myHandler = new Handler();
		myHandler.postDelayed(mShowNewCalcKeyBoard , NEWQUESTIONDELAY ); 
        
        myHandler.postDelayed(mShowNewCalculation , NEWQUESTIONDELAY+NEWQUESTIONKEYBOARDDELAY );
        
		showTotals();

	}

	/**
	 * Stops the timer thread so it no longer posts display updates or timeouts after the activity
	 * is gone.
	 */
	@Override
	public void onDestroy() {
		if (mSoundManager != null){
		mSoundManager.stop();
		}
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		if (timer != null) {
			task.cancel();
			timer.purge();
			timer.cancel();
		}
		super.onDestroy();
	}


	/**
	 * Pauses the question timer and stores the question-type index under a table-only key, unlike
	 * the level-and-table key in showFullPicture, together with the last table played.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    totalsCounter.pauseTimer();
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor SPedit = SP.edit();
		// store current Vraagtype index and last played table
		SPedit.putInt("VTIdxTafel" + actTafel, vset.getVtIndex());
		SPedit.putInt("LastTafel", actTafel);
		SPedit.commit();
		System.out.print("onPause called: VTIdxTafel" + actTafel + ":" + vset.getVtIndex() +
				"; LastTafel:" + actTafel);
	    }

	 @Override
	 protected void onResume() {
	     super.onResume();
	     totalsCounter.resumeTimer();
	 }
	 

	 /**
	  * Per-question timing with pause compensation, answer counts and total times. timerPaused and
	  * timerRunning are read on the Timer thread as well as the main thread.
	  */
	 private class TotalsCounter {
		 private long pauseStartTime;
		 private long startTime;
		 private int intGoed = 0;
		 private int intFout = 0;
		 private boolean timerPaused = false;
		 private int iAnswerCount = 0;
		 private long millisTotal = 0;
		 private long millisSeries = 0;
		 private long pausedMillis = 0;
		 public boolean timerRunning = false; 
		 public boolean newRecord = false; 

		 public TotalsCounter()
		 {
			 millisTotal = 0;
			 millisSeries = 0;
		 }

		 /**
		  * Clears any pause offset left from the previous question.
		  */
		 private void setStartTimer() {

			 pausedMillis = 0;
			 startTime = System.currentTimeMillis();
			 System.out.println("starting timer at:" + startTime);
			 timerRunning = true;
		 }

		 /**
		  * Time since setStartTimer minus paused time; it keeps growing after an answer, which is
		  * why the tick only shows it while timerRunning.
		  */
		 private long getTotalTimer() {
			 return System.currentTimeMillis() - pausedMillis - startTime;
		 }

		 /**
		  * Stops the question timer and adds its time both to the current question (summed over
		  * attempts) and to the series and level totals.
		  */
		 private void answered(boolean ok)
		 {
			 Vraag vact = vset.vraaglist.get(vraagIndex);
			 timerRunning = false;
			 final long antwTime = getTotalTimer();
			 vact.answerMillis += antwTime;
			 iAnswerCount++;
			 vact.answerAttempts++;
			 millisTotal += antwTime;
			 millisSeries += antwTime;
			 if (ok) {
				 intGoed++;
			 }else{
				 intFout++;
			 }
		 }

		 public void answered_OK()
		 {
			 answered(true);
		 }

		 public void answered_FALSE()
		 {
			 answered(false);
		 }

		 public String getTotals()
		 {
			 return String.format(getString(R.string.totalsmessage),intGoed, intFout, iAnswerCount) + "\n";
		 }

		 public void newSeries()
		 {
			 millisSeries = 0;
		 }

		 public void newQuestion()
		 {
		 }

		 /**
		  * Whole seconds of answer time, 0 before any answer.
		  */
		 public String getScore()
		 {
			 int i = iAnswerCount == 0 ? 0:(int) millisTotal/1000;
			 return String.format(getString(R.string.scoremessage),actTafel, intGoed, intFout, iAnswerCount, i);
		 }
		 
		 /**
		  * Called from the Timer thread on each tick. Past ANSWERTIMEOUT it posts handleButton(0)
		  * to the UI thread; the second time is the running total, e.g. 12000 ms done plus 3500 ms
		  * now gives 15.5.
		  */
		 public String getTimes()
		 {
			 final long mtotal = getTotalTimer();
			 float antwTimeQ = mtotal/1000f;
			 float f = iAnswerCount == 0 ? antwTimeQ:(millisTotal+mtotal)/1000f;
			 if (mtotal>ANSWERTIMEOUT){
				 runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			        	handleButton(0);
			        }
			    });
				}
			 				 
			 return String.format(getString(R.string.timingsmessage), antwTimeQ, f);
		 }

		 /**
		  * Times are kept in hundredths, and a lower value is better, e.g. 45678 ms is stored as
		  * 45679/10 = 4567. A stored 0 counts as no record yet. The highest level finished per
		  * table only ever rises.
		  */
		 public void saveHighscore(Context ctx)
		 {
			 SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
			 int totalTimeLevel = SP.getInt("TotalTime" + picLevelAct + String.valueOf(actTafel), 0);
			 picLevelMax = SP.getInt("PicTafel" + String.valueOf(actTafel), 0);
			 SharedPreferences.Editor SPedit = SP.edit();

			 if (totalTimeLevel == 0 || totalTimeLevel > (millisTotal+1)/10) // first time or better than previous score
			 {
				 SPedit.putInt("TotalTime" + picLevelAct + String.valueOf(actTafel),
						 (int) (millisTotal+1) / 10 );
				 SPedit.putString("Totals" + picLevelAct + String.valueOf(actTafel), getScore());
				 SPedit.putInt("PrevTotalTime" + picLevelAct + String.valueOf(actTafel), totalTimeLevel);
				 newRecord = true;
			 }
			 if (picLevelMax < picLevelAct)
			 {
				 SPedit.putInt("PicTafel" + String.valueOf(actTafel), picLevelAct);
			 }
			 SPedit.commit();
		 }

		 /**
		  * Adds the paused span to pausedMillis so getTotalTimer leaves it out; it does nothing
		  * unless pauseTimer took effect.
		  */
		 public void resumeTimer()
		 {
			 System.out.println("resumeTimer paused before:" + timerPaused);
			 if (timerPaused){
				 pausedMillis = pausedMillis + (System.currentTimeMillis() - pauseStartTime); 
				 timerRunning = true;
				 timerPaused = false;
			 }
			 System.out.println("resumeTimer paused after:" + timerPaused);

		 }

		 /**
		  * Pauses only a running question timer, so a pause between questions leaves nothing to
		  * resume.
		  */
		 public void pauseTimer()
		 {
			 System.out.println("pauseTimer paused before:" + timerPaused);
			 if (timerRunning){
				 pauseStartTime = System.currentTimeMillis();
				 timerRunning = false;
				 timerPaused = true;
			 }
			 System.out.println("pauseTimer paused after:" + timerPaused);
		 }
	 }
	
}
