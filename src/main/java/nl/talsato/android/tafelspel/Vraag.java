/*
 * Builds one multiplication question for a table and a base number, along with everything needed
 * to show, speak and check it. The constructor computes the product, hides one of its three parts
 * (the table, the base or the result), and picks the value the player must type from the
 * question's input type. It fills these into the VraagType format strings for both display and
 * speech. Later calls only read these results, except isCorrect, which adds each answer given to
 * answered. getVraagStr(String) overlays typed digits onto the stored question.
 */
package nl.talsato.android.tafelspel;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;

public class Vraag {

	 public Tafel tf;
	 public Integer	basis;
	 public VraagType vt;
	 private String vraagStr;
	 
	 /**
	  * The question with every part filled in, shown or spoken once it has been answered.
	  */
	 private String vraagCompl;
	 private String askedValue;
	 private String askedChar;
	 private String askedValue_speech;
	 /**
	  * How many digits the player must type; only the digit-count and free-digit input types
	  * change it from 1.
	  */
	 private int digitsReqd = 1;
	 /**
	  * The total maths value of the question
	  */
	 public Integer uitkomst;
	 private String vraagStr_speech;
	 /**
	  * The full value of the hidden part, before any input type splits off the digits already
	  * shown.
	  */
	 private int reqdCalcPartValueComplete;
	 private int attemptsMax = 3;
	 /**
	  * When the question requires the result of a 
	  * mathematical part of the question this value
	  * indicates this result for truefalse purpose
	  */
	 private int reqdCalcPartValue;
	 /**
	  * The text shown in the hidden part's place: masking characters, optionally preceded by the
	  * digits given away.
	  */
	 private String reqdCalcPartDisplayString;
	 private boolean answerCorrect = false;
	 /**
	  * The amount of tries for this question, this is the last try, 
	  * but the answers are in the variable 'answered'
	  */
	 public int answerAttempts = 0;
	 /**
	  * Every answer passed to isCorrect, in order; null until the first one.
	  */
	 public ArrayList<Integer> answered;
	 public Antwoorden antwoorden;
	 public long answerMillis;
	 	
	 
	 /**
	  * 
	  * @param tafel
	  * @param basis
	  * @param vt        the type of the sum for this question
	  * @param askedValue where the answer will be reqd
	  * @param askedChar the character showing the asked values in the Q and A
	  */
	public Vraag( Tafel tafel,
			      Integer basis,
			      VraagType vt,
			      String askedValue,
			      String askedChar,
			      String askedValue_speech_start,
			      String askedValue_speech_mid,
			      String askedValue_speech_end ) {
		super();
		tf=tafel;
		this.basis=basis;
		this.vt=vt;
		this.askedValue=askedValue;
		this.askedChar=askedChar;
		//Calc of vraag
		uitkomst = tf.getTafel() * basis;
		
		//Generate randommeer then whats asked
		Random rand = new Random();
		int reqdpart = vt.getReqdCalcPart();
		// Part 4 means random: nextInt(3)+1 picks the table, base or result with equal chance.
		if (reqdpart==4){
			reqdpart = rand.nextInt(3)+1;
		}
		
	    int reqdpartValue;
		//set displayval
		switch (reqdpart){
			case 0:
				reqdpartValue=1;
				break;
			case 1:
				reqdpartValue = tf.getTafel();
				break;
			case 2:
				reqdpartValue = basis;
				break;
			case 3:
				reqdpartValue = uitkomst;
				break;
			default:
				reqdpartValue=1;
				System.out.println("reqdpart unexpected value Vraag()");
				break;
		}
	
		//vraagString haal askedValue_speech op
		String reqdChar = " tbur";
		// Maps parts 1 to 3 to the letters "t", "b" and "u", and part 0 to a space. The letter's
		// position in questionOrder picks the start, middle or end speech text.
		reqdChar = reqdChar.substring( reqdpart, reqdpart + 1 );
		int positionReqdVal = vt.questionOrder.indexOf(reqdChar);
				switch (positionReqdVal){
					case 0: this.askedValue_speech=askedValue_speech_start;
					break;
					case 1: this.askedValue_speech=askedValue_speech_mid;
					break;
					case 2: this.askedValue_speech=askedValue_speech_end;
					break;
					// A letter missing from questionOrder gives -1 and falls back to the start
					// text.
					default:
						//must be the start value for splitted sums
					    // e.g. 70:7x?=56
						this.askedValue_speech=askedValue_speech_start;
				}
		
		//Set reqd values
		reqdCalcPartValueComplete = reqdpartValue;
		
		//make pretty Q reqdpartValue=z -> vraag -> "           7 x 4 = ?"
		int maxdigits = vt.getMaxDigits();
		int brow = 100;
		digitsReqd=1;

		
		// OKOnly and GoedFout show the full value and set the checked value to 1, so isCorrect
		// accepts only 1 for them.
		switch ( vt.getInvoerType() ){	
			case OKOnly	: reqdCalcPartDisplayString = "" + reqdCalcPartValueComplete; 
						  reqdpartValue = 1;
						break;
			case GoedFout:
						  reqdCalcPartDisplayString = "" + reqdCalcPartValueComplete;
						  reqdpartValue = 1;
						break;
			case MEERKEUZE1CIJFER:
						reqdCalcPartDisplayString = askedValue;
						break;
			case Meerkeuze:
						//zal niet meer in dit spel voorkomen
						reqdCalcPartDisplayString = askedValue;
						break;	
			case NumeriekCijfer1:
						brow=100;
						int rmt = (reqdCalcPartValueComplete % brow) / 10;
						int rmo = reqdCalcPartValueComplete % 10;
						reqdChar=askedChar;
			            reqdpartValue=rmt;
						rmt= reqdCalcPartValueComplete / brow;
						reqdCalcPartDisplayString = "" + ( rmt == 0 ? "" : rmt ) + reqdChar + rmo;								
						break;
			case NumeriekCijfer2:
						//de eerste wordt alleen getoond met 2 digits
						reqdCalcPartDisplayString = "" + ( reqdCalcPartValueComplete < 10 ? "" : reqdCalcPartValueComplete / 10 ) + askedChar;
						reqdpartValue = reqdCalcPartValueComplete % 10;
						break;
					
			// Example: 56 with maxdigits 1 shows "5" plus one askedChar and expects 6. A value of
			// 42 with maxdigits 2 is not longer, so it shows askedChar twice and expects 42 in two
			// digits.
			case NumeriekAantalCijfers	:
						String srv = "" + reqdCalcPartValueComplete;
						if (srv.length()>maxdigits){							
							reqdCalcPartDisplayString = "" + reqdCalcPartValueComplete / pwr10(maxdigits);								
							reqdpartValue = reqdCalcPartValueComplete % pwr10(maxdigits);								
						}else{
							reqdCalcPartDisplayString = ""; 
						}
							reqdCalcPartDisplayString += srepeat( askedChar, ("" + reqdpartValue).length() );
							digitsReqd = ("" + reqdpartValue).length();
						break;
					
			// Unlike the case above, this split happens already when the length equals maxdigits,
			// and askedValue follows the shown part.
			case NumeriekCijfersVrij:
						String srvf="" + reqdCalcPartValueComplete;
	                	if (srvf.length()>=maxdigits){
						  reqdCalcPartDisplayString = "" + reqdCalcPartValueComplete / pwr10(maxdigits);								
						  reqdpartValue = reqdCalcPartValueComplete % pwr10(maxdigits);							
	                	}else{
	                		reqdCalcPartDisplayString = ""; 
	                	}
	                	reqdCalcPartDisplayString+=askedValue;
						digitsReqd = ("" + reqdpartValue).length();
						break;
		}
			
		reqdCalcPartValue = reqdpartValue;	
	
		// The complete string always fills all three parts with their real values.
		setVraagCompl(String.format(vt.getCompleteString(), tf.getTafel().toString(), basis.toString(), uitkomst.toString()));
		
	
		//make complete question string 
		String v_speech = vt.getSpeechString(); 
		// Places the display string in the hidden part's slot of the format. For speech, the
		// matching askedValue_speech text goes in that slot instead.
		switch ( reqdpart ){	
		case 0: 
			setVraagStr( String.format ( vt.getCompleteString()
					   					, tf.getTafel().toString()
					   					, basis.toString()
					   					, uitkomst.toString() ));
		
			setVraagStr_speech( String.format ( v_speech
					   					, tf.getTafel().toString()
					   					, basis.toString()
					   					, uitkomst.toString() ));
		
			break;
		case 1: setVraagStr( String.format ( vt.getCompleteString()
							   					, reqdCalcPartDisplayString
							   					, basis.toString()
							   					, uitkomst.toString()));
			
			setVraagStr_speech( String.format ( v_speech
	   					, askedValue_speech //ipv askedValue
	   					, basis.toString()
	   					, uitkomst.toString() ));
	
	
			break;
		case 2:	setVraagStr( String.format ( vt.getCompleteString()
							   					, tf.getTafel().toString()	
							   					, reqdCalcPartDisplayString
							   					, uitkomst.toString() ));
			
			setVraagStr_speech( String.format ( v_speech
	   					, tf.getTafel().toString()
	   					, askedValue_speech
	   					, uitkomst.toString() ));
	
			break;
		case 3: setVraagStr( String.format ( vt.getCompleteString()
				   					, tf.getTafel().toString()	
				   					, basis.toString()
				   					, reqdCalcPartDisplayString ));
	
			setVraagStr_speech( String.format ( v_speech
	   					, tf.getTafel().toString()
	   					, basis.toString()
	   					, askedValue_speech ));
	
			break;
		}

		System.out.println( "vraag = :"+ ( getVraagStr() ));

		// Built last, so the question it receives already has its strings and values set.
		antwoorden = new Antwoorden(this);
	}
	
	public boolean isAnswerCorrect() {
		return answerCorrect;
	}

	public void setAnswerCorrect(boolean answerCorrect) {
		this.answerCorrect = answerCorrect;
	}

	public String getAskedValue() {
		return askedValue;
	}

	public String getAskedChar() {
		return askedChar;
	}

	public String getAskedValue_speech() {
		return askedValue_speech;
	}
	
	/**
	 * Returns 10 to the power pwr: the first pass sets 1 and each later pass multiplies by 10, so
	 * pwr10(2) = 100 and pwr10(0) = 1.
	 */
	private int pwr10( int pwr ){
		int res=0;
		for (int i=0;i<=pwr;i++){
		   if (res==0) res=1; else {res = res * 10;}
		}
		return res;
	}
	

	/**
	 * Concatenates s times copies; zero or fewer gives "".
	 */
	private String srepeat(String s, int times) {
		String s2="";
		for (int i=1;i<=times;i++)
			s2 += s;
		return s2;
	}
	
	
	public int getReqdCalcPartValue() {
		return reqdCalcPartValue;
	}

	public int getReqdCalcPartValueComplete() {
		return reqdCalcPartValueComplete;
	}

	public String getReqdCalcPartString() {
		return "" + reqdCalcPartValue;
	}

	/**
	 * Records the answer, then compares it with the checked value, which is not always the full
	 * hidden value. For a NumeriekCijfer2 question on 56 the correct answer is 6.
	 */
	public Boolean isCorrect(Integer antwoord) {
		if (answered==null) answered = new ArrayList<Integer>(1);
		answered.add(antwoord);	
        return antwoord == getReqdCalcPartValue();
    }
	public void setVraagStr(String vraagStr) {
		this.vraagStr = vraagStr;
	}
	
	public void setVraagCompl(String vraagCompl) {
		this.vraagCompl = vraagCompl;
	}

	public void setVraagStr_speech(String vraagStr_speech) {
		this.vraagStr_speech = vraagStr_speech;
	}
	
	public String getVraagStr() {
		return vraagStr;
	}
	
	//replace the investions chars (f.e. for 43+?=50) with the actually typed digits
	public String getVraagStr(String stypedDigits) {
		String sTemp = vraagStr;
		if (stypedDigits.length()>0){
			sTemp = sTemp.replace(askedValue, stypedDigits+askedValue);
			String p = "\\?";
			for (int i=1;i<=stypedDigits.length();i++){
				sTemp = sTemp.replaceFirst(p, stypedDigits.substring(i-1, i));
			} 
		return sTemp;
		}else return sTemp;
	}

	@SuppressLint("DefaultLocale")
	public String getUitkomst() {
		// Gives the product as plain decimal digits.
		return String.format("%d", uitkomst);
	}
	public String getVraagCompl() {
		return vraagCompl;
	}
	/**
	 * Swaps the spoken placeholder for the full hidden value. replaceFirst reads its first
	 * argument as a regular expression, so the placeholder is quoted to match literally.
	 */
	public String getVraagCompl_speech() {
		return vraagStr_speech.replaceFirst(Pattern.quote(askedValue_speech), String.valueOf(reqdCalcPartValueComplete));
	}
	public String getVraagStr_speech() {
		return vraagStr_speech;
	}
	public int getDigitsReqd() {
		return digitsReqd;
	}
	/**
	 * Overrides the default attemptsMax.
	 */
	public void setAttemptsMax(int attemptsMax) {
		this.attemptsMax = attemptsMax;
	}
	public int getAttemptsMax() {
		return attemptsMax;
	}


	@Override
	public String toString() {
		return "Vraag [vraagStr=" + vraagStr + ", uitkomst=" + uitkomst
				+ ", answerMillis=" + answerMillis + ", answerCorrect="
				+ answerCorrect + ", answerAttempts=" + answerAttempts
				+ ", vt=" + vt + ", antwoorden=" + antwoorden + "]";
	}


}
