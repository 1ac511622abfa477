/*
 * Extends Application without adding any state or behaviour.
 */
package nl.talsato.android.tafelspel;

import android.app.Application;

public class TafelSpel extends Application {
}
