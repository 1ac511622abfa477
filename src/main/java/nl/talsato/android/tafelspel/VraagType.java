package nl.talsato.android.tafelspel;

import java.util.Random;
import java.util.regex.Matcher;

/**
 *
 * VraagType - datastructuur voor een vraagtype
 *  
 * een vraag set (klasse VraagSet) wordt gezet op basis van een {@link VraagType}
 * 
 * @see nl.talsato.android.tafelspel.InvoerType
 * @see nl.talsato.android.tafelspel.Vraag
 * @see nl.talsato.android.tafelspel.TafelSet
 * @see nl.talsato.android.tafelspel.VraagSet
 * @see nl.talsato.android.tafelspel.VraagTypes 
 *
 */
public class VraagType {
	/**
	 * BTU, TBU, UBT and UTB set the order of tafel, basis and uitkomst in the question text; the
	 * other values leave the default b × t = u layout.
	 */
	public enum PartsOrder { BTU, TBU, UBT, UTB, RU, UR, R }; 
	static final int NO_REPEAT = 0;
	static final int AFTERNEXTQUESTION = 1;
	static final int AFTERSERIES = 2;
	
	public int questionCount = 0;
	private int pieceQuestionCount;
	private int questionCounter = 0;

	public boolean includePrevTafels = false;  
	private int repeatWrongs = 0;  // 0 = no repeat, 1 = after next question, 2 =at the end of each questionSeries 
	private InvoerType invoerType;
	public int tafelFirst = 0; 
	public int resultFirst = 0;
	PartsOrder partsOrder = PartsOrder.BTU;
	public VraagTypes vts;
	
    public  int[] baseSet;                              // tafelSet to use for vraagtype base value (= b0 in vraag = x × b0)
    private int reqdCalcPart;							// result part of question used for answer (t, b or u)
	private String s;                                   // internal string used for finding the parts of the vraagstring
    String r, vraagString, uitspraakString;                 // internal strings used for finding the parts of the vraagstring, text as to display, text for speech
    private String  displayString;                      // string as to display as the question text
    private String  completeString;                     // string with complete question (incl. result and definitions)
    private String  speechString;                       // string as to speak to ask the question

 	private Integer optionCount; 						// number of options to display in invoerScreen
	private Integer maxDigits; 							// max display digits  in invoerScreen
	private int answerCalcPartVaried;					// tafel, basis or uitkomst varies while creating question set (&rest items are equal)
	
	public int newIdxBad;                    //new VraagtypeIndex when score is poor;
	public int newIdxOk;                     //new VraagtypeIndex when score is ok;
	public int newIdxGood;                   //new VraagtypeIndex when score is good;
	
	public String questionOrder;
	
	/**
	 * Constructor for a VraagType.
	 * @param vts
	 * @param questionCount
	 * @param pieceQuestionCount
	 * @param invTyp
	 * @param baseSet
	 * @param porder (btu, ubt, tbu, utb, ur, ru, r)
	 * @param optionCount number of button options to display for the answer
	 * @param maxdigits
	 * @param reqdCalcPart (1, 2 or 3 = tafel, basis or uitkomst)
	 * @param variedPart (1, 2 or 3 = tafel, basis or uitkomst )
	 * @param newIdxBad
	 * @param newIdxOk
	 * @param newIdxGood
	 * @param includePrevTafels
	 * @param repeatWrongs
	 */
	public VraagType ( VraagTypes vts, int questionCount, int pieceQuestionCount, InvoerType invTyp, int[] baseSet, PartsOrder porder, int optionCount, int maxdigits,
			int reqdCalcPart, int variedPart, int newIdxBad, int newIdxOk, int newIdxGood, boolean includePrevTafels, int repeatWrongs ){
		
		this.vts = vts;
		setInvoerType ( invTyp ); 
		this.baseSet = baseSet;
		this.questionCount     = questionCount;
		setPieceQuestionCount    (pieceQuestionCount);
		this.includePrevTafels = includePrevTafels;	
		this.partsOrder = porder;
		switch (partsOrder){
		case BTU :  this.questionOrder = "btur"; this.tafelFirst = 0; this.resultFirst = 0; break;
		case TBU :  this.questionOrder = "tbur"; this.tafelFirst = 1; this.resultFirst = 0; break;
		case UBT :  this.questionOrder = "ubtr"; this.tafelFirst = 0; this.resultFirst = 1; break;
		case UTB :  this.questionOrder = "utbr"; this.tafelFirst = 1; this.resultFirst = 1; break;
		default : break;
		}
		// Builds the layout from single letters, e.g. tafelFirst 1 and resultFirst 1 give "u" +
		// equals + "t" + multiply + "b".
		if (tafelFirst == 1) {
			s = "t" + vts.multiplyString + "b";	
		} else {
			s = "b" + vts.multiplyString + "t";
		};
		if (resultFirst == 0){
			s += vts.equalsString + "u";
		} else {
			s = "u" + vts.equalsString + s;
		};
		// change the system variables of part 1 and 2 to question parts t and b;
		r = s.replaceAll("t","%1\\$s");
		r = r.replaceAll("b","%2\\$s");
		// change the system variable for the result to question part u;
		r = r.replaceAll("u","%3\\$s");
		// change one of the elements to be initially displayed
		vraagString = r.replaceAll("%"+reqdCalcPart+"\\$s",Matcher.quoteReplacement(vts.askedValueString));
		// replaceAll reads the written symbols as regular expressions when swapping in the spoken
		// words.
		uitspraakString = r.replaceAll(vts.equalsString, vts.equalsStringSpeech);
		uitspraakString = uitspraakString.replaceAll(vts.multiplyString, vts.multiplyStringSpeech);
        displayString = vraagString;
		completeString = r; 
		speechString = uitspraakString;
		this.optionCount = optionCount;
		this.maxDigits = maxdigits;
		setReqdCalcPart (reqdCalcPart);
		
		answerCalcPartVaried = variedPart;
		this.newIdxBad = newIdxBad;
		this.newIdxOk = newIdxOk;
		this.newIdxGood = newIdxGood;
		setRepeatWrongs (repeatWrongs);
	}
	
	public boolean hasNextVraag(){
		return ( (questionCounter < questionCount) );
	}
	
	public Vraag nextVraag ( TafelSet tset ){
		Vraag v;
		
		// Past questionCount this returns null; callers loop on hasNextVraag to avoid it.
		if ( questionCounter >= questionCount ) {
			System.out.println("ERROR ON Vraag # " + questionCounter + ":"  );
			v = null;
		} else {
			Integer base;
			// Cycles through baseSet: with three bases, counter 4 uses baseSet[1].
			base = baseSet[questionCounter % baseSet.length];
			Tafel t;
			// Half the time the last tafel is used; otherwise one of the last two at random, so
			// the last gets 3 in 4 and the one before 1 in 4.
			if ( includePrevTafels && (tset.tafelList.size() > 1) ){
				Random rnd = new Random();
				int tkind = rnd.nextInt(4); 
				switch (tkind) {
					case 0: case 1 : t = tset.tafelList.get(tset.tafelList.size()-1);
                                     break;
					default:         t = tset.tafelList.get(tset.tafelList.size()-1-rnd.nextInt(2));
									 break;
				}	
			} else { t = tset.tafelList.get(tset.tafelList.size()-1); }; 
			v = new Vraag(t, base, this,vts.askedValueString, vts.askedCharString, vts.askedValueStringSpeechStart, vts.askedValueStringSpeechMid, vts.askedValueStringSpeechEnd);			 
			System.out.println("Vraag # " + questionCounter + ":" + v.getVraagCompl() );
			questionCounter++;
			
		}
		return v;
	}
	
	private String baseSetToString() {
		String s="[";
		for(int i=0; i<baseSet.length; i++){
			s += " "+baseSet[i];
		}
		return s + "]";
	}

	

	public int getAnswerCalcPartVaried() {
		return answerCalcPartVaried;
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public String getDisplayString() {
		return displayString;
	}
	
	public String getSpeechString() {
		return speechString;
	}
	

	public void setMaxDigits(Integer maxDigits) {
		this.maxDigits = maxDigits;
	}

	public Integer getOptionCount() {
		return optionCount;
	}
	
	public Integer getMaxDigits() {
		return maxDigits;
	}

	public void setCompleteString(String completeString) {
		this.completeString = completeString;
	}

	public String getCompleteString() {
		return completeString;
	}

	public void setInvoerType(InvoerType invoerType) {
		this.invoerType = invoerType;
	}

	public InvoerType getInvoerType() {
		return invoerType;
	}



	public void setReqdCalcPart(int reqdCalcPart) {
		this.reqdCalcPart = reqdCalcPart;
	}



	public int getReqdCalcPart() {
		return reqdCalcPart;
	}
	
	
	@Override
	public String toString (){
		return "VraagType Q#:"+questionCount + " Btns:" +optionCount + " B:" +baseSetToString()+ " reqdPart:"+getReqdCalcPart()+" vraag="+vraagString;
	}

	/**
	 * Must be called before a new series, since hasNextVraag stays false once the counter reaches
	 * questionCount.
	 */
	public void resetQuestionCounter() {
		questionCounter = 0;
	}



	public void setPieceQuestionCount(int pieceQuestionCount) {
		this.pieceQuestionCount = pieceQuestionCount;
	}



	public int getPieceQuestionCount() {
		return pieceQuestionCount;
	}



	public void setRepeatWrongs(int repeatWrongs) {
		this.repeatWrongs = repeatWrongs;
	}



	public int getRepeatWrongs() {
		return repeatWrongs;
	}
}
