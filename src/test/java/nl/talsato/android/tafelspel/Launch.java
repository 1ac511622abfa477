package nl.talsato.android.tafelspel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, which plays the phone here: `mvn -q test -Dtest=Launch`.
 * It opens the launcher activity from the manifest's launcher intent and prints the main screen,
 * a line for each table: per level the cell's art and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ListAdapter cells = grid.getAdapter();
		StringBuilder screen = new StringBuilder();
		for (int position = 0; position < cells.getCount(); position++) {
			View cell = cells.getView(position, null, grid);
			int art = shadowOf(cell.getBackground()).getCreatedFromResId();
			screen.append(position % 3 == 0 ? "" : " | ")
					.append(activity.getResources().getResourceEntryName(art));
			for (int id : new int[] { R.id.ttitle, R.id.tstars, R.id.tscore, R.id.tscores }) {
				CharSequence text = ((TextView) cell.findViewById(id)).getText();
				if (text.length() > 0) {
					screen.append(' ').append(text);
				}
			}
			if (position % 3 == 2) {
				screen.append('\n');
			}
		}
		System.out.print(screen);
	}
}
