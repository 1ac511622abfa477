/*
 * Builds the answer values for one question's buttons and records which index holds the correct
 * one. The constructor stores the question and fills antwoorden and antwIdx through setAntwoorden,
 * and the layout depends on the question's input type. getAntwoord and getAntwoordValue then give
 * a button's label and value, and isCorrect compares a chosen value with the one at antwIdx.
 */
package nl.talsato.android.tafelspel;

import java.util.ArrayList;
import java.util.Random;

public class Antwoorden {
	// invoertype meerkeuze:
	public ArrayList<Integer> antwoorden ;
	/**
	 * Index into antwoorden of the correct answer.
	 */
	public Integer antwIdx ;
	public Vraag v ; // opslaan vraag voor controle op meerkeuze
	
	/**
	 * Ways of choosing the step between multiple-choice alternatives, matched against
	 * getAnswerCalcPartVaried.
	 */
	private final int EEN=0, TAFEL=1, BASIS=2, UITKOMST=3, RANDOM=4 ;
	
	public Antwoorden(Vraag vrg) {
		// antwoord 1 is nummer 0 !!
		// antwoord 10 is 0
		
		v= vrg ;

		setAntwoorden(v) ;
		
	}

	/**
	 * For OKOnly the label is always "OK", and for GoedFout index 0 is "goed" and any other index
	 * is "fout". Other types print the stored number.
	 */
	public String getAntwoord(int idx) {
		String s="" ; 
		
		switch (v.vt.getInvoerType()) {
		case OKOnly:
			s="OK"	;
			break;
		case GoedFout:
			s=(idx==0?"goed":"fout");
			break;
		default:
			s=antwoorden.get(idx).toString();
		}
		
		return s ;
		
	}

	/**
	 * OKOnly always gives 1, and GoedFout gives 1 for index 0 and 0 otherwise.
	 */
	public Integer getAntwoordValue(int idx) {
		Integer i=0   ;
		
		switch (v.vt.getInvoerType()) {
		case OKOnly:   // true bij ok!
			i=1;
			break;
		case GoedFout:  // true bij eerste !!!
			i=(idx==0?1:0);
			break;
		default:
			i=antwoorden.get(idx);
		}
		
		return i ;
		
	}

	private void setAntwoorden(Vraag v) {
		int buttonCount = v.vt.getOptionCount() ;
		int antwoord = v.getReqdCalcPartValue() ;
		int maxAntw_max, startnum ;
		boolean telefoontoetsenbord = false ;
		
	    antwoorden = new ArrayList<Integer>(buttonCount);

    	Random rnd= new Random();

    	switch (v.vt.getInvoerType() ) {
    	case OKOnly:
			antwIdx=0  ;
    		antwoorden.add(1);
    		break;
    	case GoedFout:
			antwIdx=0  ;
    		antwoorden.add(1);
    		antwoorden.add(0);
    		break;
    	case Meerkeuze:
    		
    		maxAntw_max= (buttonCount <= antwoord?buttonCount:antwoord) ;
    		System.out.println("maxAntw_max"+maxAntw_max);

    		if (maxAntw_max== 0 ) {
    			System.out.print ("v: is null"+(v==null));
    		}

    		int antd=1 ; // difference between possible answers
	    	if  (v.vt.getReqdCalcPart()== 3) {
		    	// get specifed factor to add/subtract
	    		int antwcalcvar=v.vt.getAnswerCalcPartVaried() ;
	    		// RANDOM draws one of the four modes 0 to 3.
	    		if (antwcalcvar==RANDOM ) {
	    			antwcalcvar=rnd.nextInt(4) ;
	    		}
	    		switch ( antwcalcvar ) {
		    	case EEN	: antd=1 ; break ;
		    	case TAFEL	: antd=v.tf.getTafel() ; break ;
		    	case BASIS	: antd=v.basis ; break ;
		    	case UITKOMST : antd=2 ; break ;
		    	default		:antd=1 ; break ; // default to 1  
		    	}

	    	}
    		// random position of the correct answer
    		antwIdx= rnd.nextInt(maxAntw_max) ;
    		
    		// keep the first alternative above zero
    		if (((buttonCount >1) && (antwoord <= (antwIdx+1)*antd)))
    				antwIdx-= ( ((antwIdx+1)*antd -antwoord )/ antd) ;
    		
    		// The buttons hold consecutive multiples of antd, with the answer at antwIdx. With
    		// answer 12, four buttons, antd 3 and antwIdx 2, the values are 6, 9, 12, 15. The
    		// preceding shift keeps the first value positive: with answer 4 and antwIdx 2, 4 <= 9,
    		// so antwIdx drops by (9-4)/3 = 1, giving 1, 4, 7, 10.
    		for (int i=1; i<=buttonCount; i++) { // for each button add the difference
    			antwoorden.add( -(antwIdx+1)*antd +i*antd + antwoord) ;
    		}

    		break;
    		
    	// These cases fall through on purpose, so each one ends up in the MEERKEUZE1CIJFER code.
    	// Ten buttons switch on the phone-style keypad.
    	case NumeriekCijfer1:
    		if (buttonCount ==10) {
    			telefoontoetsenbord=true; // set phone buttons
    		}
    	case NumeriekCijfer2:
    		if (buttonCount ==10) {
    			telefoontoetsenbord=true; // set phone buttons
    		}
    	case NumeriekAantalCijfers:
    	case NumeriekCijfersVrij:
    		// pick alternative numbers around answer
			if (buttonCount ==10) {
    			telefoontoetsenbord=true; // set phone buttons
    		}
    	case MEERKEUZE1CIJFER:
    		startnum=(telefoontoetsenbord?1:0) ;
    		// With ten or more buttons and startnum 0, the value at index i is i, so the answer's
    		// index equals its value.
    		antwIdx= antwoord ;

    		// Fewer buttons show a random window of consecutive values around the answer. For
    		// answer 7 and four buttons, antwIdx 2 gives startnum 5 and the values 5, 6, 7, 8.
    		if (buttonCount <10) {  // counters
    			maxAntw_max = (buttonCount -1 <= antwoord?buttonCount:antwoord) ;
    			if (maxAntw_max== 0 ) {
        			System.out.print ("v: is null"+(v==null));
        		}
    			antwIdx= rnd.nextInt(maxAntw_max) ;

    			startnum = v.getReqdCalcPartValue() -antwIdx;
    		}
    		    		
    		// The keypad holds 1 to 9 and then 0, so answer a sits at index a-1. Answer 0 gives
    		// -1, which wraps to index 9.
    		if (telefoontoetsenbord) { // Zero is needed!
        		for (int i=0; i< buttonCount-1; i++) {
        			antwoorden.add(startnum + i);
        		}
        		antwoorden.add(0) ; // ten is zero!
    			antwIdx= antwIdx-1 ;
    			if (antwIdx < 0 ) {
    				antwIdx+=10 ;
    			}
    		}
    		else {
    			for (int i=0; i< buttonCount; i++) {
        			antwoorden.add(startnum + i);
    			}
    		}    		

    		break;
		default:
			break;
    	}
		
	}

	/**
	 * Integer.equals compares by value, and antwIdx must lie inside antwoorden.
	 */
	public Boolean isCorrect(Integer antwoord) {
		return antwoorden.get(antwIdx).equals(antwoord);
	}
	

}
