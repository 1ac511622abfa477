/*
 * Builds a list of Tafel objects for a range of table numbers, printing each one to standard
 * output as it goes.
 */
package nl.talsato.android.tafelspel;

import java.util.ArrayList;
import java.util.List;

public class TafelSet {

	/**
	 * Ten is only the starting capacity; the list grows to fit any range.
	 */
	public List<Tafel> tafelList = new ArrayList<Tafel>(10);
	
	public TafelSet( Integer min, Integer max )
	{
		// Both bounds are inclusive; if min is greater than max the list stays empty.
		for (int i=min; i<=max; i++){
			Tafel taf= new Tafel(i);
		    System.out.format( taf.getTafelString() ,taf.toString());
		    tafelList.add( taf );

		    }
		
		for(Tafel taf : tafelList){
			System.out.println(taf.getTafelString()+"tafel: /n"+ taf.toString() +"/n");
		}
	}

	public TafelSet( Integer max, boolean equalProb )
	{
		// Starts at table 1 and runs up to max, inclusive.
		for (int i=1; i<=max; i++){
			Tafel taf= new Tafel(i);
		    System.out.format( taf.getTafelString() ,taf.toString());
		    tafelList.add( taf );

		    }
		
		for(Tafel taf : tafelList){
			System.out.println(taf.getTafelString()+"tafel: /n"+ taf.toString() +"/n");
		}
	}

	
}
