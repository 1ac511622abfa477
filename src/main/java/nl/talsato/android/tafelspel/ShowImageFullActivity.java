/*
 * Shows the picture earned for one table and level full screen, with a score line and two buttons,
 * and reports the player's choice back to the calling activity. onCreate reads the table, level
 * and image id from the intent extras, then looks up stored progress and scores in the default
 * shared preferences. From these it sets the fields that the button handlers and the menu read
 * later: whether the level has been played, and which table and level come next. Pressing a button
 * ends the activity with result 2 (play again) or 3 (next level), each with "tafel" and "level"
 * extras.
 */
package nl.talsato.android.tafelspel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowImageFullActivity extends Activity {

	/**
	 * The level whose picture is shown, from 1 to 3; it stays 1 when the intent has no extras.
	 */
	int levelDisplayed = 1;
	/**
	 * The level the next-level button starts; after level 3 it wraps to 1 on the next table.
	 */
	int nextLevelToPlay = 1;
	/**
	 * The table the next-level button starts: the shown table, or one higher after a wrap past
	 * level 3.
	 */
	int tblToPlayNext = 1;
	int table = 1;
	int picId=0;
	boolean dialog = false;
	
	/**
	 * True once the stored furthest level for this table reaches the shown level; it gates the
	 * about menu, the play-again button and which level playagain sends.
	 */
	boolean levelIsPlayed = false;
	boolean fromOverview = false;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println( "oncreate showimagefullactivity" );
		// Leaving with the back key returns RESULT_CANCELED, because only nextlevel and playagain
		// replace this result.
		setResult(RESULT_CANCELED);
		int imageID=R.raw.xqmkgr320w;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	      setContentView(R.layout.show_image_full_grph);

	      Bundle extras = getIntent().getExtras();
	      	    
	        // Without extras nothing below runs, so the layout keeps its default image and text.
	        if(extras !=null)
	        {
	        	table=extras.getInt("tafel");
	        	imageID=extras.getInt("image_id");
	        	picId=imageID;
	        	int levelOfTable = extras.getInt("level");
	        	levelDisplayed= levelOfTable;
	        	
	        	String values;
	        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this );
	        	//read the totals score for the current level
	        	values = settings.getString( "Totals"+levelOfTable+table, getString(R.string.noscoremessage) );

	        	//read the best player
	        	String bestplayer = settings.getString( "username"+levelDisplayed+table, "" );
	        	
	        	//haal op welke tafel hij het verst heeft gespeeld
	        	int maxpicTable = settings.getInt( "PicTafel"+table, 0 );
	        	
	        	//reken seconds terug alleen voor op totals level
	        	int hsecondsFastest = settings.getInt( "TotalTime"+levelOfTable+table, 9999 ) ; 

	        	//zet levelIsPlayed op true als de tafel al eens 
        		//gespeeld is
	        	levelIsPlayed = ( ( maxpicTable == 0 ? false : maxpicTable >= levelOfTable  ) );

	    		// Example: stored furthest level 1 and shown level 3 means not played, so next is
	    		// min(1 + 1, 3) = 2. A played level 2 gives next level 3.
	    		Button btn = (Button)findViewById( R.id.buttonNextLevel ); 
	    		
	    		if (!levelIsPlayed){
	        		//de button "next level" laat nog de huidge level zien
	        		//omdat deze nog gespeeld moet worden
		    		nextLevelToPlay = maxpicTable + 1 > levelDisplayed ? levelDisplayed : maxpicTable + 1;        	
		    		// An unplayed level shows this default image in place of the requested one.
		    		imageID=R.raw.xqmkgr320w;
	    		}else{
	        		nextLevelToPlay = levelDisplayed + 1;
	    		}
	    		
	    		tblToPlayNext=table;
	    		
	    		// Example: table 7, level 3 already played gives next level 4, which becomes table
	    		// 8, level 1.
	    		if (nextLevelToPlay > MainActivity.NUM_LEVELS){
	    			nextLevelToPlay=1;
	    			tblToPlayNext += 1;
	    		}
	    		
	    		// Takes the last n of three stars, so level 1 gives "*" and 3 gives "***"; the
	    		// button reads as e.g. "8*".
	    		String stars="***".substring( 3 - nextLevelToPlay );
	    		String s=tblToPlayNext + stars;
	    		
	    		btn.setText(s);
	    		// Past table 20 there is no next table, so the button is hidden.
	    		if (tblToPlayNext>MainActivity.TABLE_COUNT){
	        		btn.setVisibility(View.GONE);
	    		}else{
	        		btn.setVisibility(View.VISIBLE);
	    		}

	    		
	    		//bij "spelen" knop tweede naam zetten
	    		btn = (Button)findViewById(R.id.buttonPlayAgain); 
	    		// Play again only makes sense for a level already finished.
	    		if (!levelIsPlayed){
	        		btn.setVisibility(View.GONE);
	    		}else{
	    			btn.setText(table + "***".substring( 3 - levelDisplayed ));
	    		}

	    		int hseconds = 0;
	        	boolean newRecord = false;

	        	
	    		// A missing extra counts as true, so callers that don't send it get the stored
	    		// high-score view.
	    		fromOverview=extras.getBoolean("from_overview", true);
	    		if (fromOverview){
	    			//Show stored highscore
		    		if (levelIsPlayed){
		    			// The stored time is in hundredths of a second, so dividing by 100 gives
		    			// seconds for the format.
		    			values=bestplayer+" :" + String.format( getString(R.string.besttime ), hsecondsFastest / 100f );
		    		}else{
		    			values=String.format( getString( R.string.playlevel ), table, nextLevelToPlay );
		    		}
	    		}else{
	    			//subscore of current scores
		        	values = extras.getString("username")+extras.getString("score");	        	 
	        		hseconds = extras.getInt("hseconds");
	        		newRecord = extras.getBoolean("newRecord");
		        	
	        		if (newRecord){
	        			//bereken record tijd
	        			TextView tv= (TextView)findViewById(R.id.tvNewRecordTitle);
	        			tv.setVisibility(View.VISIBLE);
	    				String out = getString( R.string.newrecord );
	    				float fNewSeconds=hseconds/100f;
	    				out = String.format(out, fNewSeconds)+" "+ extras.getString("username");
			        	// The ";" after each text marks where the record line or the best time
			        	// ends within the score text.
			        	values = out+";";
	        		}else{
	        			//Show stored score and new score
		        		String out=getString( R.string.besttime );
		        		out = String.format(out, hsecondsFastest/100f);
			        	values = out+";"+values;
	    			}	    				
	    		}
	    		
		        ImageView iv = (ImageView)findViewById(R.id.imageViewFull);
		        
		        // A long press opens the about dialog whether or not the level is played; the menu
		        // item checks first.
		        iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showAbout();
                        return true;
                    }
                });
		        
	    		stars="***".substring( 3 - levelOfTable );

	    		TextView tv = (TextView)findViewById(R.id.textViewScoreTotals);
		        // The score view shows the table and the shown level's stars on the first line,
		        // then the score text.
		        s=table+stars+"\n";
		        s=s+values;
		        tv.setText(s);

		    iv.setImageResource(imageID);
	    }
	}

    /**
     * Opens the picture info dialog, then gives it the shown table and level.
     */
    private void showAbout() {
        AboutPictureDialog about = new AboutPictureDialog(this);
        about.setTitle( getString(R.string.about_this_picture) );
        about.show();
        about.setPicId( table, levelDisplayed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Returns true for every item, including ones this switch does not handle.
            switch (item.getItemId()) {
            case R.id.menu_about_picture:
                if (levelIsPlayed){
                    showAbout();
                }
                break;
                
        }
        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_image_full, menu);
        return true;
    }
	 
	  /**
	   * Result 3 asks the caller to start the next table and level worked out in onCreate.
	   */
	  public void nextlevel(View view) {
		Intent i = new Intent();
 	    i.putExtra("tafel", tblToPlayNext );
 	    i.putExtra("level", nextLevelToPlay );
	    setResult( MainActivity.GET_NEXTLEVEL , i);
		finish();
	  }
	    
	  public void playdefault(View view) {
			//de knop speeldefault = playagain
			playagain(view);
		  }
	    
	  /**
	   * Result 2 restarts the same table: the shown level if it was played, otherwise the level
	   * still to play.
	   */
	  public void playagain(View view) {		    
 	    Intent i = new Intent();
 	    i.putExtra("tafel", table );
 	    if (levelIsPlayed){
         	//level playagain: used for starting again from this level
 	    	i.putExtra("level", levelDisplayed );
 	    }
 	    else
 	    	i.putExtra("level", nextLevelToPlay );
 		 
	    setResult( MainActivity.PLAY_AGAIN , i);
		finish();
	  }

}
