/*
 * Declares an empty public class; only the implicit default constructor exists.
 */
package nl.talsato.android.tafelspel;

public class Sessie {
}
