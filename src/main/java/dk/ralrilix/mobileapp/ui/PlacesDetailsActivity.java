/*
 * Fills the detail screen for one place. It loads the Place for the inherited id through
 * PlaceDetailsModel and logs an analytics event with the place's headline. A second event records
 * the search key when one is present. setInfo then fills the text fields, the image carousel list
 * and a row of symbol icons, using the inherited place, inflater and carouselImages.
 */
package dk.ralrilix.mobileapp.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.models.PlaceDetailsModel;
import dk.tornetra.landboturisme.R;

import java.util.HashMap;
import java.util.Map;

public class PlacesDetailsActivity extends AbstractDetailsActivity {

	@Override
	public void setContent() {
		iconsMapping = ((RalrilixApp) getApplicationContext())
				.getIconsMapping();

		this.findViewById(R.id.searchBox).setVisibility(View.GONE);
		place = (new PlaceDetailsModel(getApplicationContext(), id))
				.getPlace();
		
		Map<String, String> param = new HashMap<String, String>();
        param.put("param", place.getHeadline());
        
        FlurryAgent.logEvent(RalrilixApp.EVENT_PLACE_OPENED, param);

		// Setting search key to flurry and determined whether the place was
		// found by search and opened in details
		String searchKey = this.getIntent().getExtras().getString("searchKey");
		if (searchKey != null && searchKey.length() > 0) {
			Map<String, String> sk = new HashMap<String, String>();
			sk.put("param", searchKey);
			FlurryAgent.logEvent(RalrilixApp.EVENT_WORD_SEARCHED, sk);
		}
		
		setInfo();
	}

	private void setInfo() {

		((TextView) findViewById(R.id.title)).setText(place.getName());
		((TextView) findViewById(R.id.detailsInfoText)).setText(place
				.getDetaildescription());
		((TextView) findViewById(R.id.placeText)).setText(place.getContact());

		// Each address part is added only if present. Address "Vej 1", zip "8000" and no city give
		// "Vej 1\n8000 \n".
		String addressText = "";
		if (place.getAddress() != null)
			addressText += place.getAddress() + "\n";
		if (place.getZip() != null)
			addressText += place.getZip() + " ";
		if (place.getCity() != null)
			addressText += place.getCity() + " ";
		if (place.getZip() != null || place.getCity() != null)
			addressText += "\n";

		place.getRegion();
		String contactText = "";
		// Each present contact item is followed by a space and a newline.
		if (place.getPhone() != null)
			contactText += place.getPhone() + " \n";
		if (place.getEmail() != null)
			contactText += place.getEmail() + " \n";
		if (place.getWeb() != null)
			contactText += place.getWeb() + " \n";

		((TextView) findViewById(R.id.detailsAddressText)).setText(addressText);
		((TextView) findViewById(R.id.detailsContactText)).setText(contactText);

		if (place.getOpenhours() != null) {
			((TextView) findViewById(R.id.detailsWorkHoursText)).setText(place
					.getOpenhours());
		} else {
			// Without opening hours, only linksTitle is hidden. The hours text view keeps its
			// layout text.
			this.findViewById(R.id.linksTitle).setVisibility(View.GONE);
		}

		// The host image is always added first. The experience and product images follow only when
		// they are non-null.
		this.carouselImages.add(place.getHostimage());

		if (place.getExperienceimage() != null)
			this.carouselImages.add(place.getExperienceimage());
		if (place.getProductimage() != null)
			this.carouselImages.add(place.getProductimage());

		

		/**
		 * Element containing possibilities
		 */
		String s = "";

		LinearLayout parent = (LinearLayout) findViewById(R.id.possibilitiesList);
		int size = getResources().getDimensionPixelSize(
				R.dimen.icon_size_details);

		// One icon per unique symbol is appended to possibilitiesList, each a square of
		// icon_size_details stretched to fit, with icon_padding on its right.
		for (String item : place.getAllSymbolsArrayUnique()) {
			View li = inflater.inflate(R.layout.list_item_details, parent,
					false);
			TextView title = (TextView) li.findViewById(R.id.title);

			title.setText(s.toUpperCase());

			ImageView v = new ImageView(this);
			v.setImageResource(iconsMapping.getPossibilityDetailsIcon(item));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					size, size);
			v.setLayoutParams(params);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setPadding(0, 0, getResources().getDimensionPixelSize(
					R.dimen.icon_padding), 0);

			parent.addView(v);

		}

	}
}
