/*
 * Input modes for a question's answer; Antwoorden switches on them to build button values.
 */
package nl.talsato.android.tafelspel;

public enum InvoerType {
	OKOnly, GoedFout, 
	MEERKEUZE1CIJFER, Meerkeuze, 
	NumeriekCijfer1, NumeriekCijfer2, NumeriekAantalCijfers, NumeriekCijfersVrij
}
