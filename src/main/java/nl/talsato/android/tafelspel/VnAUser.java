/*
 * Declares an empty class with no fields or methods.
 */
package nl.talsato.android.tafelspel;

public class VnAUser {
}
