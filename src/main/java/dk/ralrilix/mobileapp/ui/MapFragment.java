/*
 * Shows filtered places as clustered markers on a Google map, with a search box, a button to
 * switch to the list and a button to open the filter screen. showOnMap reloads places through
 * PlacesListModel with the saved filter and the current searchKey, redraws every marker and moves
 * the camera. Handler h runs it after the view is built, after the filter screen returns, and 500
 * ms after the last keystroke. Each marker carries its Place, so the info window and the click
 * handler can read it.
 */
package dk.ralrilix.mobileapp.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.ralrilix.mobileapp.data.models.PlacesListModel;
import dk.ralrilix.mobileapp.ui.uiutils.DemoClusterOptionsProvider;
import dk.ralrilix.mobileapp.ui.uiutils.PlaceTypeMapping;
import dk.tornetra.landboturisme.R;

import java.util.List;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.MapView;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;

public class MapFragment extends Fragment implements View.OnClickListener {

	/**
	 * Embedded map. The fragment's lifecycle callbacks below forward to it, and the map only works
	 * if they do.
	 */
	MapView mMapView;
	/**
	 * Set by setSearchKey, the intent extra or the search box. It is passed on to the list view
	 * and the filter screen.
	 */
	String searchKey = "";
	/**
	 * Result of the last showOnMap. zoomMapToLocation reads it, so it must be filled before any
	 * zoom.
	 */
	List<Place> places = null;
	Handler h = new Handler();
	Runnable showOnMap = new Runnable() {
		public void run() {
			showOnMap();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_map, container, false);
		mMapView = (MapView) v.findViewById(R.id.mapview);
		// Initializes the maps API before the MapView is used
		try {
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		// Passes the saved state into the map. This must happen after initialization and before
		// the map is used.
		mMapView.onCreate(savedInstanceState);

		((TextView) v.findViewById(R.id.title)).setText(R.string.mapListTitle);
		v.findViewById(R.id.rightButton).setOnClickListener(this);
		v.findViewById(R.id.leftButton).setOnClickListener(this);
		v.findViewById(R.id.leftButton).setVisibility(View.VISIBLE);
		v.findViewById(R.id.rightButton).setVisibility(View.VISIBLE);
		((TextView) v.findViewById(R.id.rightButton)).setText(R.string.filter);
		((TextView) v.findViewById(R.id.leftButton))
				.setText(R.string.seeOnList);

		EditText edt = (EditText) v.findViewById(R.id.searchBox);
		// The text is set before the watcher is added, so this initial value does not schedule a
		// reload.
		edt.setText(this.searchKey);
		edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				searchKey = arg0.toString();
				// Removing the pending run debounces typing. Several keystrokes within 500 ms of
				// each other cause one reload, 500 ms after the last one.
				h.removeCallbacks(showOnMap);
				h.postDelayed(showOnMap, 500);
			}
		});
		// Posting defers the first drawing until after onCreateView has returned the view.
		h.post(showOnMap);

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getActivity().getIntent().getExtras();
		// onCreate runs before onCreateView. An intent extra therefore overrides a key given
		// through setSearchKey, and a bundle without "searchKey" sets the key to null.
		if (b != null)
			searchKey = b.getString("searchKey");
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A reload still queued must not run once the fragment is gone.
		h.removeCallbacks(showOnMap);
		mMapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the filter screen reloads the markers, whatever the request or result
		// code.
		h.post(showOnMap);
	}

	private void showOnMap() {
		final Context context = getActivity().getApplicationContext();

		PlacesListModel placesModel = new PlacesListModel(context);
		// The model receives the saved filter before it is queried with the search key.
		PlacesFragment.setPlacesFilter(context, placesModel);
		places = placesModel.getFilteredPlacesForSearchKey(searchKey);
		PlaceTypeMapping iconsMapping = ((RalrilixApp) context).getIconsMapping();

		final GoogleMap map = mMapView.getExtendedMap();
		if (map != null) {
			map.setMyLocationEnabled(true);
			Location loc = map.getMyLocation();
			// If a location is already known, the camera zooms at once. Otherwise it animates to a
			// fixed position at zoom level 6 and zooms on the first fix.
			if (loc != null) {
				zoomMapToLocation(loc);
			} else {
				map.animateCamera(CameraUpdateFactory
						.newCameraPosition(CameraPosition.fromLatLngZoom(
								new LatLng(55.777345, 10.377171), 6)));

				map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					public void onMyLocationChange(Location location) {
						// The listener removes itself, so only the first location fix moves the
						// camera.
						map.setOnMyLocationChangeListener(null);
						zoomMapToLocation(location);
					}
				});
			}

			map.setClustering(new ClusteringSettings().clusterSize(120)
					.clusterOptionsProvider(
							new DemoClusterOptionsProvider(getResources())));

			// Clears earlier markers, so each call rebuilds the full set from places.
			map.clear();
			for (int i = 0; i < places.size(); i++) {
				Place p = places.get(i);
				MarkerOptions marker = new MarkerOptions().position(new LatLng(
						p.getGpslatitude(), p.getGpslongitude()));
				String[] symbols = p.getAllSymbolsArrayUnique();
				// Places with no symbols get no marker. The first unique symbol chooses the icon.
				if (symbols.length > 0) {
					marker.icon(BitmapDescriptorFactory
							.fromResource(iconsMapping
									.getPossibilityMapIcon(symbols[0])));
					marker.data(p);
					// The icon's bottom centre sits on the position, and the info window is
					// anchored 35% down from the icon's top.
					marker.anchor(0.5f, 1.0f);
					marker.infoWindowAnchor(0.5f, 0.35f);
					map.addMarker(marker);
				}
			}

			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					View popup = null;
					// Returning null here, together with getInfoContents returning null, leaves
					// markers without a Place with the map's default window.
					if (marker.getData() == null) {
						return null;
					} else {
						LayoutInflater inflater = LayoutInflater
								.from(context);

						Place place = (Place) marker.getData();

						popup = inflater.inflate(R.layout.maps_popup, null,
								false);

						TextView title = (TextView) popup
								.findViewById(R.id.popup_title);
						title.setText(place.getName());

						TextView headline = (TextView) popup
								.findViewById(R.id.popup_headline);
						headline.setText(place.getHeadline());

						PlaceTypeMapping im = ((RalrilixApp) context.getApplicationContext()).getIconsMapping();

						LinearLayout parent = (LinearLayout) popup
								.findViewById(R.id.popupPossibilities);

						// Adds one grey icon per unique symbol, each a square of icon_size with
						// icon_padding on its right.
						for (String possi : place.getAllSymbolsArrayUnique()) {
							int size = context.getResources()
									.getDimensionPixelSize(R.dimen.icon_size);
							ImageView icon = new ImageView(context);
							icon.setLayoutParams(new LinearLayout.LayoutParams(
									size, size));
							icon.setImageResource(im
									.getPossibilityDetailsGreyIcon(possi));
							icon.setPadding(0, 0, context.getResources()
									.getDimensionPixelSize(R.dimen.icon_padding), 0);

							parent.addView(icon);
						}
					}
					return popup;

				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			});

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Intent i = new Intent(getActivity(), PlacesDetailsActivity.class);
                    // Passes the marker's Place id to the details screen.
                    i.putExtra("id", ((Place) marker.getData()).getId());
                    getActivity().startActivity(i);
                }
            });

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:

			MainActivity act = (MainActivity) getActivity();
			act.showList(this.searchKey);
			break;

		case R.id.rightButton:
			Intent i = new Intent(getActivity(), FilterActivity.class);
			i.putExtra("searchKey", this.searchKey);
			// onActivityResult ignores request code 100 and simply redraws.
			startActivityForResult(i, 100);
			break;
		}

	}

	public void setSearchKey(String search) {
		this.searchKey = search;

	}

	private void zoomMapToLocation(Location location) {
		// With no places, the camera stays where it is.
		if (this.places.size() == 0)
			return;

		GoogleMap map = mMapView.getExtendedMap();

		// Getting nearest position
		Place nearest = this.places.get(0);
		float nearestDist = Float.MAX_VALUE;
		// A linear scan for the closest place. Each copy of location keeps the device fix's other
		// fields and takes only the place's coordinates.
		for (Place p : this.places) {
			Location loc = new Location(location);
			loc.setLatitude(p.getGpslatitude());
			loc.setLongitude(p.getGpslongitude());
			if (location.distanceTo(loc) < nearestDist) {
				nearest = p;
				nearestDist = location.distanceTo(loc);
			}
		}

		// Building bounds from nearest and current position
		double zoom = 0.005;
		LatLng l1 = new LatLng(location.getLatitude() - zoom,
				location.getLongitude() - zoom);
		LatLng l2 = new LatLng(location.getLatitude() + zoom,
				location.getLongitude() + zoom);
		LatLngBounds s = new LatLngBounds(l1, l2);
		s = s.including(new LatLng(nearest.getGpslatitude(), nearest
				.getGpslongitude()));

		// Fits the box to the MapView's current pixel size, with map_padding as the margin.
		CameraUpdate c = CameraUpdateFactory.newLatLngBounds(s, mMapView.getWidth(), mMapView.getHeight(), getResources()
				.getDimensionPixelSize(R.dimen.map_padding));
		map.animateCamera(c);
	}

}
