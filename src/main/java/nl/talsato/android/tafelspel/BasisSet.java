/*
 * Holds fixed sequences of base numbers, ascending, descending, easy, hard and mixed, together
 * with static helpers. The helpers shuffle an int array in place, build a shuffled index array, or
 * reverse an array in place.
 */
package nl.talsato.android.tafelspel;

import java.util.Random;

public class BasisSet {
	
	static final int b_asc10[]			= { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 } ;
	static final int b_desc10[]			= { 10,9, 8, 7, 6, 5, 4, 3, 2, 1  } ;
	static final int b_easy[]			= { 1, 2, 5, 10                    } ;
	static final int b_diff[]			= { 3, 4, 6, 7, 8, 9               } ;
							
	static final int b_combi1[]			= { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10  } ;
	/**
	 * The full range 1 to 10 is followed again by the harder numbers.
	 */
	static final int b_combi2[]			= { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 
										   	3, 4, 6, 7, 8, 9               } ;

								
	static final int b_asc1_5[]			= { 1, 2, 3, 4, 5                   } ;
	static final int b_asc6_10[]			= { 6, 7, 8, 9, 10                  } ;

	
	/*
	 * gets a shuffled array from 0 up to len (exclusive)
	 */
	public static int[] shuffled(int len) {
		int[] s = new int[len];
		for (int i = 0; i < len; i++) {
			s[i] = i;
		}

		shuffle(s);
		return s ;
	}
	
	/**
	 * A Fisher–Yates shuffle: each pass swaps the last unshuffled slot with a random slot at or
	 * below it.
	 */
	public static void shuffle(int[] array) {
	    Random rng = new Random();
	    int n = array.length;
	    while (n > 1) {
	        int k = rng.nextInt(n);
	        n--;
	        int temp = array[n];
	        array[n] = array[k];
	        array[k] = temp;
	    }
	}

	/**
	 * Swaps i with n while n stays above half the length. For length 5 it swaps 0 with 4 and 1
	 * with 3, then swaps the middle slot with itself.
	 */
	public static void reverse(int[] array) {
	    int n = array.length;
	    for (int i=0; n>array.length/2; i++) {
	        n--;
	        int temp = array[n];
	        array[n] = array[i];
	        array[i] = temp;
	    }
	}

}
