/*
 * VraagSet builds a growing list of multiplication questions from one entry of the shared
 * VraagTypes list and moves between entries based on how a finished series went. The constructor
 * reads the asked-value and speech strings from preferences, selects the start type and appends
 * its first series. After a series, renewVraagSet totals the newest questions, turns them into a
 * 0–10 score with a time penalty, and shifts the type index before appending the next series.
 * Wrongly answered questions can be queued again, either after the next question or at the end of
 * the list.
 */
package nl.talsato.android.tafelspel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class VraagSet {
	private int vtIndex = -1;
	private int vtStartIndex = 0;
	private int qSetOk = 0;
	private int qSetWrong = 0;
	private int score;
	/**
	 * Both time totals start at 1, not 0, and setVtIndex puts them back to 1.
	 */
	private int millisSetOk = 1;
	private int millisSetWrong = 1;
	private Integer vraagCurr;

	public String askedValue;
	public String askedChar;
	public String askedValue_speech;
	public String askedValueStringSpeechStart;
	public String askedValueStringSpeechMid;
	public String askedValueStringSpeechEnd;
	public String multiplyString_speech;
	public String equals_speech;
	
	
	private VraagTypes vts; 
	public List<Vraag> vraaglist;
	private TafelSet tset;

	public VraagSet(TafelSet tset, VraagTypes vts, int vtStartIndex, Context ctx){
		
		// if an option is defined and changed, get new value from preferences
		// use string defaults defined in strings.xml if there is no preference 
		// setting.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		askedValue =         sharedPrefs.getString("asked_value_string", ctx.getString(R.string.asked_value));
		askedChar =          ctx.getString(R.string.asked_char);
		askedValue_speech =  sharedPrefs.getString("asked_value_string_speech", ctx.getString(R.string.asked_value_speech));
		askedValueStringSpeechStart = sharedPrefs.getString("asked_value_string_speech_start", ctx.getString(R.string.asked_value_speech_start));
		askedValueStringSpeechMid   = sharedPrefs.getString("asked_value_string_speech_mid", ctx.getString(R.string.asked_value_speech_mid));
		askedValueStringSpeechEnd   = sharedPrefs.getString("asked_value_string_speech_end", ctx.getString(R.string.asked_value_speech_end));
		multiplyString_speech =          sharedPrefs.getString("multiplystring_speech", ctx.getString(R.string.multiplystring_speech));
		equals_speech =        sharedPrefs.getString("equalsstring_speech", ctx.getString(R.string.equalsstring_speech));
	
		
		
		this.vts = vts;
		this.vtStartIndex = vtStartIndex; 
		// This must run before createQuestions because it resets the type's question counter,
		// without which hasNextVraag would stay false for a type used before.
		setVtIndex(this.vtStartIndex);
		VraagType vt = vts.vraagtypes.get(vtStartIndex);
        vraaglist = new ArrayList<Vraag>(vt.questionCount); 
		this.tset = tset;
	 	createQuestions();
	}

	 
	public int getVtIndex() {
		return vtIndex;
	}
	
	/**
	 * The index must not be negative, since only the upper bound is checked. An index that is too
	 * large keeps the old index, but the totals and that type's counter are still reset.
	 */
	public void setVtIndex(int newvtIndex) {
		if ( newvtIndex < vts.vraagtypes.size() ){
			this.vtIndex = newvtIndex;
		} else {
			System.out.println("Vraagtype met index " +newvtIndex+"not found\n vtindex remains " + vtIndex);
		}	
		VraagType	vt = vts.vraagtypes.get (vtIndex);
		vt.resetQuestionCounter();
		qSetOk = 0;
		qSetWrong = 0;
		millisSetOk = 1;
		millisSetWrong = 1;
	}

	
    
	private void createQuestions() {
		System.out.print("CreateQuestions vtIndex ="+vtIndex);
		VraagType vt = vts.vraagtypes.get (vtIndex);		
		
		// Questions are appended and never cleared, so later methods look only at the tail of the
		// list.
		while (vt.hasNextVraag()){
			Vraag v = vt.nextVraag(tset);
			vraaglist.add( v );
		}
	}
	/**
	 * A score of 0 goes back to type 0. Scores 1–4, 5–7 and 8–11 add the current type's bad, ok or
	 * good offset, and any other value keeps the index. For example, at index 3 with score 6 and
	 * newIdxOk 1, the next series uses type 4.
	 */
	private void adjustComplexity (int addNumber) {
		int vtidx = getVtIndex();
		VraagType	vt = vts.vraagtypes.get (vtidx);
		switch(addNumber) {
		case 0: vtidx = 0; break;
		case 1: case 2: case 3: case 4: vtidx += vt.newIdxBad; break;
		case 5: case 6: case 7:         vtidx += vt.newIdxOk; break;
		case 8: case 9: case 10:case 11:vtidx += vt.newIdxGood; break;
		default : break;	
		}
		setVtIndex ( vtidx );
		createQuestions();
	}
	
	public void printSet(){
		for (Vraag v : vraaglist){
			System.out.println(v.getVraagStr() + ", \t " + v.tf.getTafel() + " * " + v.basis + " = " + v.getUitkomst() + " \t " + v.getVraagCompl());
			for (Integer antw : v.antwoorden.antwoorden) {
				System.out.printf("%d",antw);
			}
			System.out.println("antwIdx: "+v.antwoorden.antwIdx);
		}
	}
	
	public Integer getVraagCount() {
		return vraaglist.size();
	}

	public Integer getComplexity(){
		return 1;
	}
	
	public void setVraagCurr(Integer vraagCurr) {
		this.vraagCurr = vraagCurr;
	}
	
	public Integer getVraagCurr() {
		return vraagCurr;
	}

	/**
	 * Counts the last questionCount entries, whichever questions they are, and treats more than
	 * one attempt as wrong. The totals add up until the next setVtIndex.
	 */
	public void getSetAnswerTotals() {
		VraagType vt = vts.vraagtypes.get (vtIndex);
		for (int i=1; i<=vt.questionCount; i++){
			Vraag v = vraaglist.get(vraaglist.size()-i);
			if (v.answerAttempts > 1){
				qSetWrong++;
				millisSetWrong += v.answerMillis;
				System.out.print (v.getVraagStr() + "pogingen:" +v.answerAttempts+":"+ v.answered + "tijd:"+ v.answerMillis/1000L + " \t " + v.getVraagCompl());
			} else {
				qSetOk++;
				millisSetOk += v.answerMillis;
			}
			System.out.println("antwIdx: "+v.antwoorden.antwIdx);
		}
		// Averages are shown in seconds, and the +1 keeps each divisor above zero when a count is
		// 0.
		System.out.println("goed: " + qSetOk + "; avg " + (float)millisSetOk/(qSetOk*1000+1) + "; fout: " + qSetWrong + "; avg " + (float)millisSetWrong/(qSetWrong*1000+1) + ";");
	}

	
	/**
	 * Needs at least one totalled question. For example, with 8 right, 2 wrong and millisSetOk
	 * 30001, the base score is 8 and the average is 3000 ms, which is then checked against the
	 * RekenActivity thresholds.
	 */
	private void setSetScore(){
		score = deciPercentSetOK();
		int vraagCount = (qSetOk+qSetWrong);
		System.out.println("avg mS answer:" + millisSetOk/vraagCount);
		if ((millisSetOk/vraagCount) >= RekenActivity.AVGTIME_NO_PENALTY  ) {
			if ((millisSetOk/vraagCount) < RekenActivity.AVGTIME_1_PENALTY) {
				score = score - 1;
			} else if ((millisSetOk/vraagCount) < RekenActivity.AVGTIME_2_PENALTY) {
				score = score - 2;
			} else {
				score = score - 3;
			}
		}
		if (score <= 0) { score = 0;}
		System.out.println("Score: " + score);
	}
	
	/**
	 * Integer tenths, so 7 right and 3 wrong give 70/10 = 7.
	 */
	private int deciPercentSetOK(){
		int vraagCount = (qSetOk+qSetWrong);
		return 10*qSetOk/vraagCount;
	}
    

	/**
	 * The order matters: the score needs the totals, and the complexity step needs the score.
	 */
	public void renewVraagSet(){
		getSetAnswerTotals();
		setSetScore();
		adjustComplexity(score);
	}
	
	/**
	 * The window size comes from the last question's type. Copies take this set's speech strings
	 * and go at the end of the list.
	 */
	public void repeatWrongs(){
		List<Vraag> newvlist = new ArrayList<Vraag>(1);
		int numberToCheck = vraaglist.get(vraaglist.size()-1).vt.questionCount;
		for (Vraag v : vraaglist.subList(vraaglist.size()-numberToCheck , vraaglist.size())){
			if (!(v.isAnswerCorrect()) || (v.answerAttempts > 1)) {
				Vraag nv = new Vraag(v.tf, v.basis, v.vt, v.getAskedValue(),v.getAskedChar(), askedValueStringSpeechStart, askedValueStringSpeechMid, askedValueStringSpeechEnd);			 
				newvlist.add(nv);
				System.out.println("repeat(w) question added :" + nv.getVraagStr());
			}
		}
		vraaglist.addAll(newvlist);
	}

	public void repeatQuestionAfterNext(int index){
		Vraag v = vraaglist.get(index);
		if (!(v.isAnswerCorrect()) || (v.answerAttempts > 1)) {
			Vraag nv = new Vraag(v.tf, v.basis, v.vt, v.getAskedValue(),v.getAskedChar(), askedValueStringSpeechStart, askedValueStringSpeechMid, askedValueStringSpeechEnd);			 
			// With size 10, index 5 inserts at 7, just after the next question. Index 8 or 9 both
			// append at 10.
			if ((index+2) <= vraaglist.size()){	
				vraaglist.add(index+2,nv);
			} else {
				vraaglist.add(index+1,nv);				
			}
			System.out.println("repeat(qan) question added :" + nv.getVraagStr());
		}
	}
		
}
