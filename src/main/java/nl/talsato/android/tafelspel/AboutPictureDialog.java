/*
 * Shows a dialog with the thumbnail and the description text of one earned picture, chosen by
 * table and level. setPicId looks up views from the aboutpicture layout that onCreate sets, so it
 * has to run after the dialog has been created.
 */
package nl.talsato.android.tafelspel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutPictureDialog extends Dialog {
	private Context mContext ;
	
	/**
	 * The context is kept for the resource lookups in setPicId.
	 */
	public AboutPictureDialog(Context context) {
        super(context);
        mContext = context ;
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  setContentView(R.layout.aboutpicture);
	}
	public void setPicId(int tbl, int lvl) {
		
		Integer pnr= MainActivity.getPicNr(tbl, lvl) ;
		// The thumbnail is the drawable the grid shows, e.g. picture 7 gives "thumb7", and the
		// text is the string "pic7".
      int thumbId = mContext.getResources().getIdentifier("thumb" + pnr,
    	      "drawable", mContext.getPackageName());
      // getIdentifier returns 0 when no resource has the built name.
      int strId = mContext.getResources().getIdentifier("pic" + pnr,
  	      "string", mContext.getPackageName());
      TextView tv ;
      tv = (TextView) this.findViewById(R.id.info_text1) ;
      tv.setText(strId);
      
      tv = (TextView) this.findViewById(R.id.legal_text1) ;
      // The legal line always shows the same fixed string, whatever the picture.
      tv.setText(R.string.picsfound);
      
      ImageView iv = (ImageView) this.findViewById(R.id.picture_thumb) ;
      iv.setImageResource(thumbId);
      
		
	}
	
}
