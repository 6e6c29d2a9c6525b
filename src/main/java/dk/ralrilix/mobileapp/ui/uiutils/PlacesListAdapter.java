/*
 * Adapter that turns each Place into a list row showing its name, description, a thumbnail fetched
 * through the application's image loader, one small icon per possibility symbol and its distance.
 * The constructor reads the thumbnail size once from resources and passes it as the requested size
 * in the loader options. Because getView recycles rows, every per-item field is reset on each
 * call.
 */
package dk.ralrilix.mobileapp.ui.uiutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.entities.Place;
import dk.ralrilix.mobileapp.utils.imageutils.ImageLoader;
import dk.ralrilix.mobileapp.utils.imageutils.ImageOptions;
import dk.ralrilix.mobileapp.utils.imageutils.ImageUtils;
import dk.tornetra.landboturisme.R;

import java.text.DecimalFormat;
import java.util.List;

public class PlacesListAdapter extends ArrayAdapter<Place> {

    private Context cont;
    private PlaceTypeMapping iconsMapping;
    private ImageOptions options;
    private ImageUtils.Dimensions mDimensions;
    private int h = 0;
    private int w = 0;
    private LayoutInflater inflater;
    private ImageLoader downloader;

    public PlacesListAdapter(Context cont, List<Place> place) {
        super(cont, R.layout.list_item, place);
        this.cont = cont;
        iconsMapping = ((RalrilixApp)cont.getApplicationContext()).getIconsMapping();
        options = new ImageOptions();
        w = cont.getResources().getDimensionPixelSize(R.dimen.icon_width);
        h = cont.getResources().getDimensionPixelSize(R.dimen.icon_height);
        // The same width and height size the thumbnail view and form the requested image size.
        mDimensions = new ImageUtils.Dimensions(w, h);
        options.setReqSize(mDimensions);
        inflater = LayoutInflater.from(cont);
        downloader = ((RalrilixApp)cont.getApplicationContext()).getImageDownloader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows need the thumbnail resized; recycled rows keep the size set
        // here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            View thumbImageView = convertView.findViewById(R.id.icon);
            thumbImageView.getLayoutParams().height = h;
            thumbImageView.getLayoutParams().width = w;
        }
        Place item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(item.getName());
        TextView infoText = (TextView) convertView.findViewById(R.id.infoText);
        infoText.setText(item.getListdescription());
        MyImageView icon = (MyImageView) convertView.findViewById(R.id.icon);
        // Placeholder first, so a recycled row never keeps the previous item's thumbnail; items
        // with no thumbnail keep it.
        icon.setImageResource(R.drawable.list_default_image);
        if (item.getListthumb() != null) {
            downloader.loadImage(item.getListthumb(), icon, options);
        }
        ViewGroup par = (ViewGroup) convertView.findViewById(R.id.iconsCont);
        // Removes icons left from the item this recycled row last showed before adding this item's
        // symbols.
        par.removeAllViews();
        int size = cont.getResources().getDimensionPixelSize(R.dimen.icon_size);
        for (String possi : item.getAllSymbolsArrayUnique()) {
            ImageView iconPos = new ImageView(cont);
            iconPos.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            iconPos.setPadding(0, 0, cont.getResources().getDimensionPixelSize(R.dimen.icon_padding), 0);
            iconPos.setImageResource(iconsMapping.getPossibilityDetailsIcon(possi));
            par.addView(iconPos);
        }
        TextView dist = (TextView) convertView.findViewById(R.id.txt_distance);
        double dist1 = item.distance;
        DecimalFormat df = new DecimalFormat("0.0");
        // Divides by 1000 and rounds to one decimal: 1234 gives 1.234, shown as "1.2 KM";
        // DecimalFormat follows the default locale, so the separator may be a comma.
        String formate = df.format(dist1 / 1000);
        dist.setText(formate + " KM");
        convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        Place place = getItem(position);
        // Ids come from the Place itself, not from the list position.
        return place.getId();
    }

}
