/*
 * Feeds a grid of tiles with one cell per table and level, laid out row by row in numLevels
 * columns. Each getView call reads progress from the default shared preferences. "PicTafel"+table
 * holds the highest level completed, and the "TotalTime" and "username" keys hold the best time in
 * hundredths of a second and the player who set it. A completed tile shows its picture, the next
 * level a question-mark background, and later levels a locked background. getView2 renders the
 * same data as styled text in a plain TextView.
 */
package nl.talsato.android.tafelspel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageAdapter extends BaseAdapter {
	  private int numLevels=MainActivity.NUM_LEVELS ;
	  /**
	   * The column count equals the level count, so each row is one table.
	   */
	  public int numCols = numLevels ;

	  /**
	   * getCount gives one cell per entry here. getPicId reads this array at (tafel-1)*numLevels +
	   * level-1.
	   */
	  private Integer[] mThumbIds = { 
	    R.drawable.thumb0,      R.drawable.thumb1,      R.drawable.thumb2,
	    R.drawable.thumb3,      R.drawable.thumb4,      R.drawable.thumb5,
	    R.drawable.thumb6,      R.drawable.thumb7,      R.drawable.thumb8,
	    R.drawable.thumb9,      R.drawable.thumb10,      R.drawable.thumb11,
	    R.drawable.thumb12,      R.drawable.thumb13,      R.drawable.thumb14,
	    R.drawable.thumb15,      R.drawable.thumb16,      R.drawable.thumb17,
	    R.drawable.thumb18,      R.drawable.thumb19,      R.drawable.thumb20,
	    R.drawable.thumb21,      R.drawable.thumb22,      R.drawable.thumb23,
	    R.drawable.thumb24,      R.drawable.thumb25,      R.drawable.thumb26,
	    R.drawable.thumb27,      R.drawable.thumb28,      R.drawable.thumb29,
	    R.drawable.thumb30,      R.drawable.thumb31,      R.drawable.thumb32,
	    R.drawable.thumb33,      R.drawable.thumb34,      R.drawable.thumb35,
	    R.drawable.thumb36,      R.drawable.thumb37,      R.drawable.thumb38,
	    R.drawable.thumb39,      R.drawable.thumb40,      R.drawable.thumb41,
	    R.drawable.thumb42,      R.drawable.thumb43,      R.drawable.thumb44
	  };

	  private Context mContext;
	  private Typeface font ;
	  public LayoutInflater inflater ;

	  public ImageAdapter(Context c) {
	    mContext = c;
	    font = Typeface.SANS_SERIF;

	    inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  public int getCount() {
		return mThumbIds.length;
	  }

	  public Object getItem(int position) {
	    return null;
	  }

	  public long getItemId(int position) {
	    return 0;
	  }
	  
	  /**
	   * With numLevels 3, table 2 level 3 gives index 5.
	   */
	  public int getPicId(int tafel,int level)     {
		  System.out.println("tafel: "+tafel +" level: "+level);
		  return mThumbIds[(tafel -1)* numLevels + level-1];
	  }
	  /*
	   * level is supposed to be base 1
	   * tafel is supposes to be base 1
	   * 
	   * pic id is base 0
	   * 
	   */

	  public static class ViewHolder {
	      TextView tvLvl, tvScore, tvHighscores, tvStars ;
	      RelativeLayout relLo ;
	  }
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // With numCols 3, position 7 gives row 2 and column 1, which is table 3 level 2.
	    int row = position / numCols ;
	    int column = position % numCols ;
	    int table = row+1 ;
	    int level = column +1;
	    
      
        SharedPreferences myPrefs= PreferenceManager.getDefaultSharedPreferences(mContext);

        // get maximum level for this table
        int currMaxTableLevel= myPrefs.getInt("PicTafel"+table, 0);
        // With the default of 0 for a fresh table, no level counts as played and only level 1 is
        // playable.
        boolean levelIsPlayed= (currMaxTableLevel>=level) ;
        boolean levelPlayable= (currMaxTableLevel>=level-1) ;
        
        // Integer division truncates the time to whole seconds, so 1234 shows as "12 S". The
        // default of 9999 is never shown, because unplayed levels get an empty string.
        int hsecondsFastest= myPrefs.getInt("TotalTime"+level+table, 9999);
        String recordTime= (levelIsPlayed? hsecondsFastest/100 +" S" : "");
        
        String record_username= myPrefs.getString("username"+level+table, ""); 		

	    
        ViewHolder holder = null;
        String strTot ;
	            
	    // A new tile is inflated and made square. For a 360dp short side, numLevels 3 and density
	    // 2, the side is (int)316.8/3 = 105dp, which is 210px.
	    if (convertView == null) {
 
	    	holder= new ViewHolder () ;

	    	convertView=  inflater.inflate(R.layout.gridpart, null);
	    	// resize the layout 

	        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
	  	  	float dp_height = metrics.heightPixels / metrics.density;
	  	  	float dp_width = metrics.widthPixels / metrics.density;
	  	  	
	  	  	float min_dp= (dp_height>dp_width? dp_width	:dp_height);

	  	  	int picWidthdp = ((int) (0.88*min_dp))/ numLevels ;

	        int picWidthPx = (int) (picWidthdp * metrics.density);
	        convertView.setLayoutParams(new AbsListView.LayoutParams(picWidthPx, picWidthPx));
	        convertView.setPadding(8, 8, 8, 8);
	    }
	    else { // existing view
	    	// A recycled view carries its holder in its tag, set below.
	    	holder = (ViewHolder)convertView.getTag();
	    }
	    
        // The child views are looked up again on every call, even when the holder came from a
        // recycled view.
        holder.tvLvl = (TextView) convertView.findViewById(R.id.ttitle);
        holder.tvScore = (TextView) convertView.findViewById(R.id.tscore);
        holder.tvHighscores = (TextView) convertView.findViewById(R.id.tscores);
        holder.tvStars = (TextView) convertView.findViewById(R.id.tstars);
        holder.relLo =(RelativeLayout) convertView.findViewById(R.id.gpart) ;

        
        convertView.setTag(holder);  

	  String star = mContext.getString(R.string.star) ; 
	  // Level 2 shows two stars, level 3 shows three, and any other level shows one.
	  switch (level) {
	  case 2:
  		  star = star+star ;
		break;
	  case 3:
		  star = star+star+star ;
	  }
	  
      // Locked tiles get blank texts, so a recycled view shows none of the previous tile's data.
      if ( levelPlayable) {
    	  strTot = ""+table ;
    	  
    	  holder.tvLvl.setText(strTot);
    	  holder.tvStars.setText(""+	star);
    	  holder.tvScore.setText(recordTime);
    	  holder.tvHighscores.setText(record_username);
      }
      else {
    	  strTot = ""+table ;
    	  
    	  holder.tvLvl.setText("");
    	  holder.tvStars.setText("");
    	  holder.tvScore.setText("");
    	  holder.tvHighscores.setText("");
      }
      
      // The background reflects progress: the level's picture, a question mark for the next level,
      // or a locked image.
      if (levelIsPlayed){
          holder.relLo.setBackgroundResource(getPicId(table, level));
      }
      else {
    	  if (levelPlayable){
          holder.relLo.setBackgroundResource(R.drawable.xqmk);
    	  }
      	  else {
      	      holder.relLo.setBackgroundResource(R.drawable.levellocked);
      	  }
      }

      return convertView ; // reuse, or (possibly) inflated: convertView
    		
	  }
	  /**
	   * Builds the text-only version of a tile. The layout params take picWidthdp as their size
	   * directly, with no density conversion.
	   */
	  public View getView2(int position, View convertView, ViewGroup parent) {
		    System.out.println("getView2:"+position);

		    int row = position / numCols ;
		    int column = position % numCols ;
		    int table = row+1 ;
		    int level = column +1;
		      
		    // resize the layout 

		        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		  	  	float dp_height = metrics.heightPixels / metrics.density;
		  	  	float dp_width = metrics.widthPixels / metrics.density;
		  	  	
		  	  	float min_dp= (dp_height>dp_width? dp_width	:dp_height);

		  	  	int picWidthdp = ((int) (0.88*min_dp))/ numLevels ;


		    TextView textView ;
		    if (convertView == null) {
		      textView= new TextView(mContext) ;
		      
		      textView.setLayoutParams(new AbsListView.LayoutParams(picWidthdp,picWidthdp));
		      textView.setPadding(8, 8, 8, 8);
		    }
		    else {
		      textView = (TextView) convertView;
		    }
		    
		    // The background is cleared first, so a recycled TextView loses its old image before
		    // the new one is set.
		    textView.setBackgroundResource(0);
		    if (level >= 0) {
		      // get the score
	            SharedPreferences myPrefs= PreferenceManager.getDefaultSharedPreferences(mContext);


	            // get maximum level for this table
	            int currMaxTableLevel= myPrefs.getInt("PicTafel"+table, 0);
	            boolean levelIsPlayed= (currMaxTableLevel>=level) ;
	            
	            int hsecondsFastest= myPrefs.getInt("TotalTime"+level+table, 9999);
	            // An unplayed level shows "_" instead of a time.
	            String recordTime= (levelIsPlayed? hsecondsFastest/100 +" S" : "_");
	            
	            String record_username= myPrefs.getString("username"+level+table, ""); 		
		      
	    	  String star = mContext.getString(R.string.star) ; 
	    	  switch (level) {
	    	  case 2:
	    		  star = star+star ;
	    		break;
	    	  case 3:
	    		  star = star+star+star ;
	    	  }
		      Spanned strTot2 ;
		    	  // Html.fromHtml renders the table number large and bold, followed by the stars,
		    	  // the record holder and the time in small text.
		    	  if (picWidthdp > 90) {
		    		  strTot2= Html.fromHtml( "<big><b>"+ table +"</big>" +
		    		  	"<small>" + star + "</b><br>"   
		    		  	+"\n"+
		    		  	"<bold>" + record_username +" "
		    		  	+"</bold>"+"<br>"+recordTime +"</small>");
		    		  
		    	  }
		    	  else {
		    		  strTot2= Html.fromHtml( "<big><b>"+ table +"</big>" +
			    		  	"<small>" + star + "</b><br>"   
			    		  	+"\n"+
			    		  	"<bold>" + record_username +" "
			    		  	+"</bold>"+"<br>"+recordTime+"</small>" );
		    		  
		    	  }
		      
		      textView.setText(strTot2);
		      textView.setTextColor(Color.YELLOW);
		      textView.setTypeface(font);
		      textView.setTextSize(20);
		      textView.setGravity(Gravity.BOTTOM);
		      
		      // Played levels show their picture, and other levels show the question-mark
		      // resource.
		      if (levelIsPlayed)
		          textView.setBackgroundResource(getPicId(table, level));
		      else
		    	  textView.setBackgroundResource(R.raw.xqmk68);
		    }

		    return textView;
	  }

}
