/*
 * Lets the user switch the five place categories "try", "buy", "eat", "sleepapproved" and "sleep"
 * on and off. Each category's state is kept as a boolean in the possibility preference file. After
 * every toggle, the enabled categories are also joined into one comma-separated string stored
 * under "prefValuesPossi" in the filter preference file. The checkboxes are found by tag and share
 * one click listener, and the select-all button reuses that listener so both files stay in step.
 */
package dk.ralrilix.mobileapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.tornetra.landboturisme.R;

import java.util.Map;

public class FilterActivity extends Activity {

	private SharedPreferences pref;
	private SharedPreferences preferencesPossi;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editorPossi;
	private String prefName;
	/**
	 * Snapshot of the possibility file. The listener reads the old value from it before toggling
	 * and reloads it after each commit, so it must be refreshed whenever that file changes.
	 */
	private Map<String, ?> prefValuesPossi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filter);

		findViewById(R.id.RelativeLayout01).setBackgroundColor(getResources().getColor(R.color.dark_grey));

		findViewById(R.id.searchBox).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText(R.string.filter);

		Button selectAllButton = ((Button) findViewById(R.id.rightButton));

		prefName = ((RalrilixApp) getApplicationContext()).getPrefFilterName();

		pref = getSharedPreferences(prefName, Context.MODE_PRIVATE);
		editor = pref.edit();

		String prefNamePossi = ((RalrilixApp) getApplicationContext()).getPossiPrefFilterName();

		preferencesPossi = getSharedPreferences(prefNamePossi, Context.MODE_PRIVATE);
		editorPossi = preferencesPossi.edit();

		prefValuesPossi = preferencesPossi.getAll();
		// Each entry must match a CheckedTextView tag inside the scroll view. The array order also
		// sets the order of names in the joined string.
		final String[] possiFilterArray = { Place.POSSIBILITY_EXP, Place.POSSIBILITY_SHOPPING, Place.POSSIBILITY_EAT,
				Place.POSSIBILITY_SLEEP, Place.POSSIBILITY_SHELTER };

		final View.OnClickListener possiLi = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switches value in preferences
				if (prefValuesPossi.get((String) v.getTag()) != null) {
					// A stored value is inverted, so a stored true becomes false.
					editorPossi.putBoolean((String) v.getTag(), !(Boolean) prefValuesPossi.get((String) v.getTag()));

				} else {
					// A category with no stored value is written as false on its first click.
					editorPossi.putBoolean((String) v.getTag(), false);
				}
				editorPossi.commit();

				// Reads back the committed value so the checkbox shows what was actually saved.
				boolean status = preferencesPossi.getBoolean((String) v.getTag(), false);

				// Toggles checkbox view
				((CheckedTextView) v).setChecked(status);

				// Converts hashmap to string
				String tmp = null;
				prefValuesPossi = preferencesPossi.getAll();

				for (int i = 0; i < possiFilterArray.length; i++) {
					Object s = prefValuesPossi.get(possiFilterArray[i]);
					// A category missing from the file counts as enabled, so with an empty file
					// all five names end up in the string.
					if (s == null)
						s=true;
					if ((Boolean) s) {
						if (tmp != null) {
							tmp += "," + possiFilterArray[i];
						} else {
							tmp = possiFilterArray[i];
						}

					}
				}
				// With "try" and "eat" on and the rest off, this stores "try,eat". When every
				// category is off, tmp stays null.
				editor.putString("prefValuesPossi", tmp);
				editor.commit();
			}
		};

		View item = findViewById(R.id.scrollView1);
		for (int i = 0; i < possiFilterArray.length; i++) {
			CheckedTextView box = (CheckedTextView) item.findViewWithTag(possiFilterArray[i]);
			box.setOnClickListener(possiLi);

			// Checkes current preferences
			Object obj = prefValuesPossi.get(possiFilterArray[i]);
			// Boxes with no stored value keep the checked state set by the layout.
			if (obj != null) {
				boolean possiFilter = (Boolean) obj;
				box.setChecked(possiFilter);
			}

		}

		// Sets text instead of button text
		selectAllButton.setText(R.string.selectall);

		// Sets OnClick listener for select button
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View item = findViewById(R.id.scrollView1);
				for (int i = 0; i < possiFilterArray.length; i++) {
					CheckedTextView box = (CheckedTextView) item.findViewWithTag(possiFilterArray[i]);
					Object obj = prefValuesPossi.get(possiFilterArray[i]);
					if (obj != null) {
						boolean possiFilter = (Boolean) obj;
						// Only categories stored as false are changed. Calling possiLi flips them
						// to true, rewrites the joined string and sets the box from the stored
						// value.
						if (!possiFilter) {
							box.setChecked(true);
							possiLi.onClick(box);
						}
					}

				}
			}
		});

	}

}
