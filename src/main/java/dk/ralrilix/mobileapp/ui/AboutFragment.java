/*
 * Logs the EVENT_OM analytics event when the fragment is created and inflates the about layout. It
 * then adjusts the layout's shared header: a dark grey background, the about title, and the search
 * box and both header buttons hidden.
 */
package dk.ralrilix.mobileapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.tornetra.landboturisme.R;

import java.util.HashMap;

/**
 * The about page; its texts stand in the layout.
 */
public class AboutFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logged in onCreate rather than onCreateView, so a view rebuilt for the same fragment
		// instance logs no second event.
		FlurryAgent.logEvent(RalrilixApp.EVENT_OM, new HashMap<String, String>());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		v.findViewById(R.id.RelativeLayout01).setBackgroundColor(getResources().getColor(R.color.dark_grey));

		((TextView) v.findViewById(R.id.title)).setText(R.string.about_title);

		// The GONE search box takes no space in the layout, while the INVISIBLE buttons below
		// still keep theirs.
		v.findViewById(R.id.searchBox).setVisibility(View.GONE);
		v.findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);

		return v;
	}
}
