/*
 * Wraps one table number; getTafelString gives its decimal text and getTafel returns it boxed.
 */
package nl.talsato.android.tafelspel;

//represents 1 table while playing, the TafelSet class represents a list 
	

public class Tafel {

	private int tafel;
	
	public String getTafelString() {
		return (Integer.toString(tafel));
	}

	public Tafel(int tafel) {
		super();
		setTafel(tafel);
	}

	public void setTafel(int tafel) {
		this.tafel = tafel;
	}
	
	
	public Integer getTafel() {
		return tafel;
	}
		
}
