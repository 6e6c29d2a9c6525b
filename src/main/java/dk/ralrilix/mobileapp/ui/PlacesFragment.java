/*
 * Shows the places list, narrowed by a typed search text and by filter choices saved in shared
 * preferences, and ordered by straight-line distance from the device's last known location.
 * onResume builds a fresh PlacesListModel each time, applies the saved filter, then refills the
 * existing adapter or creates one. The search box's text watcher re-filters and re-sorts on every
 * edit. searchKey is the one shared piece of state: it is handed to the map, the filter screen and
 * the details screen, so they start from the same search.
 */
package dk.ralrilix.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.ralrilix.mobileapp.data.models.PlacesListModel;
import dk.ralrilix.mobileapp.ui.uiutils.PlacesListAdapter;
import dk.tornetra.landboturisme.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlacesFragment extends ListFragment implements View.OnClickListener {

	private PlacesListAdapter adapter;
	/**
	 * Starts empty. It is kept across onCreateView and onResume so a rebuilt view shows the last
	 * search.
	 */
	private String searchKey = "";
	private PlacesListModel places;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list, container, false);
		v.findViewById(R.id.RelativeLayout01).setBackgroundColor(getResources().getColor(R.color.dark_grey));

		((TextView) v.findViewById(R.id.title)).setText(R.string.mapListTitle);

		v.findViewById(R.id.rightButton).setOnClickListener(this);
		v.findViewById(R.id.leftButton).setOnClickListener(this);
		v.findViewById(R.id.leftButton).setVisibility(View.VISIBLE);

		((TextView) v.findViewById(R.id.rightButton)).setText(R.string.filter);
		((TextView) v.findViewById(R.id.leftButton)).setText(R.string.seeOnMap);
		((ListView) v.findViewById(android.R.id.list)).setTextFilterEnabled(true);

		EditText edt = ((EditText) v.findViewById(R.id.searchBox));
		// The text is set before the watcher is attached, so restoring it does not trigger a
		// re-filter.
		edt.setText(searchKey);
		edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// places stays null until the first onResume. Edits made before then neither
				// filter the list nor update searchKey.
				if (places != null) {
					searchKey = arg0.toString();
					List<Place> filteredResults = places.getFilteredPlacesForSearchKey(searchKey);
					sortPlacesByDistance(filteredResults);
					// Each edit replaces the adapter outright, whereas onResume refills the
					// adapter it already has.
					adapter = new PlacesListAdapter(inflater.getContext(), filteredResults);
					setListAdapter(adapter);
				}
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		// load places
		places = new PlacesListModel(getActivity());
		// load filter from shared preferences
		setPlacesFilter(getActivity(), places);
		List<Place> filteredPlaces = places.getFilteredPlacesForSearchKey(searchKey);
		sortPlacesByDistance(filteredPlaces);
		// Notifications are switched off while clearing and adding, and one notifyDataSetChanged
		// then refreshes the list once instead of after every add.
		if (adapter != null) {
			adapter.setNotifyOnChange(false);
			adapter.clear();
			for (int i = 0; i < filteredPlaces.size(); i++) {
				adapter.add(filteredPlaces.get(i));
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new PlacesListAdapter(getActivity(), filteredPlaces);
			setListAdapter(adapter);
		}

		super.onResume();
	}

	/**
	 * Static, so any context holding a PlacesListModel can apply the same saved filter. The
	 * preference file name comes from the application object, and the value is a comma-separated
	 * string. A missing value gives "", which splits into one empty element rather than an empty
	 * array.
	 */
	public static void setPlacesFilter(Context context, PlacesListModel places) {
		String prefName = ((RalrilixApp) (context.getApplicationContext())).getPrefFilterName();
		SharedPreferences filter = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		String[] possibilities = filter.getString("prefValuesPossi", "").split(",");
		places.setPossibilitiesFilter(possibilities);
	}

	@Override
	public void onClick(View v) {
		// The left button opens the map and the right button opens the filter screen; both carry
		// the current search text.
		switch (v.getId()) {
		case R.id.leftButton:
			((MainActivity) getActivity()).showMap(searchKey);
			break;

		case R.id.rightButton:
			Intent i = new Intent(getActivity(), FilterActivity.class);
			i.putExtra("searchKey", searchKey);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(getActivity(), PlacesDetailsActivity.class);
		// The row id is narrowed to int before it is passed to the details screen.
		i.putExtra("id", (int) id);
		i.putExtra("searchKey", searchKey);
		startActivity(i);
	}

	public void setSearchKey(String search) {
		if (searchKey != null)
			this.searchKey = search;
	}

	/**
	 * Writes each place's distance into its own distance field, then sorts the same list in place,
	 * nearest first. With no known location, distances are measured from latitude 0, longitude 0.
	 */
	private void sortPlacesByDistance(List<Place> places) {
		double[] gps = getGPS();
		for (Place place : places) {
			// distanceBetween puts the distance in metres in results[0]; the other slots hold
			// bearings, which are not used here.
			float[] results = new float[3];
			Location.distanceBetween(gps[0], gps[1], place.getGpslatitude(), place.getGpslongitude(), results);
			place.distance = results[0];
		}
		Collections.sort(places, new Comparator<Place>() {
			@Override
			public int compare(Place o1, Place o2) {
				// The difference in metres is scaled by 1000 before truncation. For example, 12.5
				// m against 12.3 m gives 200, so the first place sorts after the second, while
				// gaps under 1 mm truncate to 0 and count as equal.
				return (int) (1000.0 * (o1.distance - o2.distance));
			}
		});
	}

	/**
	 * Returns a double array with the last known GPS location stored in the
	 * device.
	 * 
	 * @return A double array with the GPS position (latitude, then longitude).
	 *         If no location could be obtained, a {0.0, 0.0} array is returned.
	 */
	private double[] getGPS() {
		// Only providers that are currently enabled are asked.
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);

		/*
		 * Loop over the array backwards, and if you get a location,
		 * then break out the loop
		 */
		Location location = null;
		for (int i = providers.size() - 1; i >= 0; i--) {
			location = lm.getLastKnownLocation(providers.get(i));
			if (location != null)
				break;
		}

		// Both slots stay 0.0 when no provider had a last known location.
		double[] gps = new double[2];
		if (location != null) {
			gps[0] = location.getLatitude();
			gps[1] = location.getLongitude();
		}
		return gps;
	}

}
