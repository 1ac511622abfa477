package nl.talsato.android.tafelspel;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * About this app: the layout shows app_about in info_text and app_about_legal in legal_text.
 */
public class AboutDialog extends Dialog {

	public AboutDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about);
	}
}
