/*
 * Hosts three tab screens in one content container: places, symbols and about. Each fragment is
 * created on its first selection and is afterwards only hidden and shown. lastFragment tracks the
 * visible fragment so the next transaction can hide it. showMap and showList replace the places
 * fragment with a fresh map or list that carries a search key. changeToMapWithFilter rewrites both
 * filter preference files to a single category before showing the map.
 */
package dk.ralrilix.mobileapp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.ralrilix.mobileapp.ui.uiutils.TabHelper;
import dk.tornetra.landboturisme.R;

public class MainActivity extends FragmentActivity {

	/**
	 * Created lazily. mPlacesFragment may hold either a MapFragment or a PlacesFragment, depending
	 * on which method last set it.
	 */
	private Fragment mPlacesFragment, mSymbolsFragment, mAboutFragment;
	/**
	 * The fragment currently shown. It is null only before the first tab is selected.
	 */
	private Fragment lastFragment = null;

	final View.OnClickListener onTabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tabId;
			// A null view comes from the startup call in onCreate and selects tab 0. Any other
			// view must carry an Integer tag.
			if (v == null)
				tabId = 0;
			else
				tabId = (Integer) v.getTag();

			TabHelper.setUpTabs(tabId, MainActivity.this, this);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// When the same tab is chosen again, its fragment is hidden and shown in one
			// transaction, so it stays visible.
			if (lastFragment != null)
				fragmentTransaction.hide(lastFragment);

			// A tabId other than 0, 1 or 2 hides the current fragment and shows none.
			switch (tabId) {
			case 0:
				if (mPlacesFragment == null) {
					mPlacesFragment = new MapFragment();
					fragmentTransaction.add(R.id.content, mPlacesFragment);
				} else
					fragmentTransaction.show(mPlacesFragment);
				lastFragment = mPlacesFragment;
				break;

			case 1:
				if (mSymbolsFragment == null) {
					mSymbolsFragment = new SymbolsFragment();
					fragmentTransaction.add(R.id.content, mSymbolsFragment);
				} else
					fragmentTransaction.show(mSymbolsFragment);
				lastFragment = mSymbolsFragment;
				break;
			case 2:
				if (mAboutFragment == null) {
					mAboutFragment = new AboutFragment();
					fragmentTransaction.add(R.id.content, mAboutFragment);
				} else
					fragmentTransaction.show(mAboutFragment);
				lastFragment = mAboutFragment;
				break;
			}
			fragmentTransaction.commit();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: the fields that track them start empty, so tab 0 is made
		// afresh below instead of on top of restored ones.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		// Calls the listener directly so tab 0 is created and shown at startup.
		onTabClick.onClick(null);
	}

	public void showMap(String search) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (lastFragment != null)
			fragmentTransaction.hide(lastFragment);
		TabHelper.setUpTabs(0, MainActivity.this, onTabClick);
		if (mPlacesFragment != null)
			fragmentTransaction.remove(mPlacesFragment);
		mPlacesFragment = new MapFragment();
		((MapFragment) mPlacesFragment).setSearchKey(search);
		fragmentTransaction.add(R.id.content, mPlacesFragment);

		lastFragment = mPlacesFragment;
		fragmentTransaction.commit();
	}

	public void showList(String search) {
		System.out.println("Showing list with search:" + search);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (lastFragment != null)
			fragmentTransaction.hide(lastFragment);
		TabHelper.setUpTabs(0, MainActivity.this, onTabClick);
		if (mPlacesFragment != null)
			fragmentTransaction.remove(mPlacesFragment);
		mPlacesFragment = new PlacesFragment();
		((PlacesFragment) mPlacesFragment).setSearchKey(search);
		fragmentTransaction.add(R.id.content, mPlacesFragment);

		lastFragment = mPlacesFragment;
		fragmentTransaction.commit();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	public void changeToMapWithFilter(String filterName) {

		// Save current filter

		String prefName = ((RalrilixApp) getApplicationContext()).getPrefFilterName();
		SharedPreferences pref = getSharedPreferences(prefName, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		// Writes under the key FilterActivity uses, so the joined filter becomes just this one
		// category.
		editor.putString("prefValuesPossi", filterName);
		editor.commit();

		String prefNamePossi = ((RalrilixApp) getApplicationContext()).getPossiPrefFilterName();
		SharedPreferences preferencesPossi = getSharedPreferences(prefNamePossi, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorPossi = preferencesPossi.edit();
		// Clearing the file, setting every category false and then the chosen one true leaves only
		// filterName enabled. For example, "eat" yields eat on and the other four off.
		editorPossi.clear();
		final String[] possiFilterArray = { Place.POSSIBILITY_EXP, Place.POSSIBILITY_SHOPPING, Place.POSSIBILITY_EAT,
				Place.POSSIBILITY_SLEEP, Place.POSSIBILITY_SHELTER };
		for (String string : possiFilterArray) {
			editorPossi.putBoolean(string, false);
		}
		editorPossi.putBoolean(filterName, true);
		editorPossi.commit();

		// Change to map with new filter
		showMap("");

	}

}
