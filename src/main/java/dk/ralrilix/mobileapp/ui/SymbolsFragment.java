/*
 * Shows a legend screen of five symbols, reusing the shared header layout with its search box and
 * side buttons hidden. Tapping a symbol asks the hosting MainActivity to switch to the map,
 * filtered to the matching Place possibility constant. The host activity must be a MainActivity,
 * because every tap casts getActivity() to that class.
 */
package dk.ralrilix.mobileapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.ralrilix.mobileapp.data.entities.Place;
import dk.tornetra.landboturisme.R;

public class SymbolsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_symbols, container, false);
		v.findViewById(R.id.RelativeLayout01).setBackgroundColor(getResources().getColor(R.color.dark_grey));

		((TextView) v.findViewById(R.id.title)).setText(R.string.symbol_title);

		// GONE takes the search box out of the layout entirely, while INVISIBLE hides the buttons
		// but keeps the space they occupy.
		v.findViewById(R.id.searchBox).setVisibility(View.GONE);
		v.findViewById(R.id.rightButton).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.leftButton).setVisibility(View.INVISIBLE);

		v.findViewById(R.id.item_eat).setOnClickListener(onSymbolClick);
		v.findViewById(R.id.item_sleep).setOnClickListener(onSymbolClick);
		v.findViewById(R.id.item_exp).setOnClickListener(onSymbolClick);
		v.findViewById(R.id.item_shelter).setOnClickListener(onSymbolClick);
		v.findViewById(R.id.item_shop).setOnClickListener(onSymbolClick);

		return v;
	}

	/**
	 * One listener is shared by all five items and chooses the filter by the clicked view's id.
	 */
	View.OnClickListener onSymbolClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_exp:
				((MainActivity) getActivity()).changeToMapWithFilter(Place.POSSIBILITY_EXP);
				break;
			case R.id.item_shop:
				((MainActivity) getActivity()).changeToMapWithFilter(Place.POSSIBILITY_SHOPPING);
				break;
			case R.id.item_eat:
				((MainActivity) getActivity()).changeToMapWithFilter(Place.POSSIBILITY_EAT);
				break;
			case R.id.item_sleep:
				((MainActivity) getActivity()).changeToMapWithFilter(Place.POSSIBILITY_SLEEP);
				break;
			case R.id.item_shelter:
				((MainActivity) getActivity()).changeToMapWithFilter(Place.POSSIBILITY_SHELTER);
				break;
			// Ids other than the five registered items do nothing.
			default:
				break;
			}
		}
	};
}
