package nl.talsato.android.tafelspel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the quiz rests on: Vraag, Antwoorden, VraagType and VraagSet with the app's own VraagTypes. */
@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {
	private final VraagTypes types = new VraagTypes(RuntimeEnvironment.getApplication());

	private Vraag vraag(int tafel, int basis, int type) {
		return vraag(tafel, basis, types.vraagtypes.get(type));
	}

	private Vraag vraag(int tafel, int basis, VraagType type) {
		return new Vraag(new Tafel(tafel), basis, type, types.askedValueString, types.askedCharString,
				types.askedValueStringSpeechStart, types.askedValueStringSpeechMid, types.askedValueStringSpeechEnd);
	}

	/** A b x t = u type beside the app's own list, with the given input, keys and asked part. */
	private VraagType type(InvoerType invoer, int keys, int part) {
		return new VraagType(types, 10, 4, invoer, BasisSet.b_asc10, VraagType.PartsOrder.BTU, keys, 1, part, 3, 0, 0, 0, false, 0);
	}

	@Test
	public void vraagHidesItsPartAndAcceptsWhatItsInputTypeAsks() {
		// multiple choice on the result, b x t = u
		Vraag result = vraag(7, 8, 2);
		assertEquals("8 × 7 = _", result.getVraagStr());
		assertEquals("8 × 7 = 56", result.getVraagCompl());
		assertEquals("8 keer 7 is hoeveel", result.getVraagStr_speech());
		assertEquals("8 keer 7 is 56", result.getVraagCompl_speech());
		assertFalse(result.isCorrect(55));
		assertTrue(result.isCorrect(56));
		assertEquals(Arrays.asList(55, 56), result.answered);

		// a TBU type asks the table first: t x b = u
		Vraag table = vraag(7, 8, 3);
		assertEquals("_ × 8 = 56", table.getVraagStr());
		assertTrue(table.isCorrect(7));

		// one digit on the 10-key pad: the tens are shown, the last digit is asked
		Vraag lastDigit = vraag(7, 8, 19);
		assertEquals("8 × 7 = 5?", lastDigit.getVraagStr());
		assertEquals(1, lastDigit.getDigitsReqd());
		assertTrue(lastDigit.isCorrect(6));

		// up to three digits: every digit is asked, typed ones fill the marks
		Vraag allDigits = vraag(7, 8, 21);
		assertEquals("8 × 7 = ??", allDigits.getVraagStr());
		assertEquals(2, allDigits.getDigitsReqd());
		assertEquals("8 × 7 = 5?", allDigits.getVraagStr("5"));
		assertTrue(allDigits.isCorrect(56));
		// a type keeps its layout with the asked part hidden
		assertEquals("%2$s × %1$s = _", types.vraagtypes.get(2).getDisplayString());

		// the tens digit asked: the hundreds and the last digit are shown, a 0 is asked too
		Vraag tens = vraag(7, 8, type(InvoerType.NumeriekCijfer1, 10, 3));
		assertEquals("8 × 7 = ?6", tens.getVraagStr());
		assertTrue(tens.antwoorden.isCorrect(5));
		Vraag zeroTens = vraag(15, 7, type(InvoerType.NumeriekCijfer1, 10, 3));
		assertEquals("7 × 15 = 1?5", zeroTens.getVraagStr());
		assertTrue(zeroTens.isCorrect(0));

		// part 0 asks nothing: the whole sum is shown and OK is the answer
		Vraag whole = vraag(7, 8, type(InvoerType.OKOnly, 1, 0));
		assertEquals("8 × 7 = 56", whole.getVraagStr());
		assertTrue(whole.isCorrect(1));
	}

	@Test
	public void multipleChoiceListsHoldTheAnswerAmongPositiveSteps() {
		for (int i = 0; i < 20; i++) {
			Antwoorden a = vraag(7, 8, 8).antwoorden;
			assertEquals(6, a.antwoorden.size());
			assertTrue(a.isCorrect(56));
			assertEquals("56", a.getAntwoord(a.antwIdx));
			for (int k = 1; k < 6; k++) {
				assertEquals(a.antwoorden.get(k - 1) + 1, (int) a.antwoorden.get(k));
			}
			// the smallest answer keeps all choices above zero; this type steps by 2
			Antwoorden low = vraag(1, 1, 2).antwoorden;
			assertEquals(Arrays.asList(1, 3, 5), low.antwoorden);
			assertEquals(0, (int) low.antwIdx);
		}
	}

	@Test
	public void theTenKeyPadEndsWithZeroAndIndexesByValue() {
		Antwoorden six = vraag(7, 8, 19).antwoorden;
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 0), six.antwoorden);
		assertEquals(5, (int) six.antwIdx);
		Antwoorden zero = vraag(5, 2, 19).antwoorden;
		assertEquals(9, (int) zero.antwIdx);
		assertTrue(zero.isCorrect(0));

		// ten keys of one digit that are not a phone pad count from 0
		Antwoorden digit = vraag(7, 8, type(InvoerType.MEERKEUZE1CIJFER, 10, 2)).antwoorden;
		assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), digit.antwoorden);
		assertTrue(digit.isCorrect(8));
	}

	/** Plays the last series of the set with the given attempts and time per question, then renews it. */
	private static void playSeries(VraagSet set, int wrongs, int millis) {
		int count = set.vraaglist.get(set.vraaglist.size() - 1).vt.questionCount;
		for (int i = 1; i <= count; i++) {
			Vraag v = set.vraaglist.get(set.vraaglist.size() - i);
			v.answerAttempts = i <= wrongs ? 2 : 1;
			v.answerMillis = millis;
		}
		set.renewVraagSet();
	}

	@Test
	public void vraagSetMovesToAHarderOrEasierTypeByScoreAndTime() {
		TafelSet tables = new TafelSet(7, true);
		// type 2 moves -1 on a poor or fair score, +2 on a good one, and back to 0 on none right
		VraagSet good = new VraagSet(tables, types, 2, RuntimeEnvironment.getApplication());
		playSeries(good, 0, 1000);
		assertEquals(4, good.getVtIndex());
		assertEquals(20, good.vraaglist.size());

		VraagSet slow = new VraagSet(tables, types, 2, RuntimeEnvironment.getApplication());
		playSeries(slow, 0, 3000);
		assertEquals(1, slow.getVtIndex());

		VraagSet none = new VraagSet(tables, types, 2, RuntimeEnvironment.getApplication());
		playSeries(none, 10, 1000);
		assertEquals(0, none.getVtIndex());
	}

	@Test
	public void wrongAnswersAreRepeatedAfterTheNextQuestionOrAfterTheSeries() {
		VraagSet set = new VraagSet(new TafelSet(7, true), types, 6, RuntimeEnvironment.getApplication());
		Vraag wrong = set.vraaglist.get(1);
		set.vraaglist.get(0).setAnswerCorrect(true);
		set.repeatQuestionAfterNext(0);
		assertEquals(5, set.vraaglist.size());
		set.repeatQuestionAfterNext(1);
		assertEquals(6, set.vraaglist.size());
		assertEquals(wrong.getVraagCompl(), set.vraaglist.get(3).getVraagCompl());

		VraagSet series = new VraagSet(new TafelSet(7, true), types, 6, RuntimeEnvironment.getApplication());
		for (Vraag v : series.vraaglist) {
			v.setAnswerCorrect(true);
			v.answerAttempts = 1;
		}
		Vraag late = series.vraaglist.get(4);
		late.answerAttempts = 2;
		series.repeatWrongs();
		assertEquals(6, series.vraaglist.size());
		assertEquals(late.getVraagCompl(), series.vraaglist.get(5).getVraagCompl());
		assertSame(late.vt, series.vraaglist.get(5).vt);
	}
}
