/*
 * Lookup table from a place possibility key to drawable resource ids in three styles: map marker,
 * grey list icon and coloured list icon. The constructor fills all three maps with the same five
 * keys, and each getter is a plain lookup in one map.
 */
package dk.ralrilix.mobileapp.ui.uiutils;

import dk.ralrilix.mobileapp.data.entities.Place;
import dk.tornetra.landboturisme.R;

import java.util.HashMap;

public class PlaceTypeMapping {

    private final HashMap<String, Integer> possiMapsImagesMap = new HashMap<String, Integer>();
    private final HashMap<String, Integer> possiGreyImagesMap = new HashMap<String, Integer>();
    private final HashMap<String, Integer> possiImagesMap = new HashMap<String, Integer>();

    public PlaceTypeMapping() {
        possiMapsImagesMap.put(Place.POSSIBILITY_EAT, R.drawable.map_eat);
        possiMapsImagesMap.put(Place.POSSIBILITY_EXP, R.drawable.map_exp);
        possiMapsImagesMap.put(Place.POSSIBILITY_SLEEP, R.drawable.map_sleep);
        possiMapsImagesMap.put(Place.POSSIBILITY_SHELTER, R.drawable.map_shelter);
        possiMapsImagesMap.put(Place.POSSIBILITY_SHOPPING, R.drawable.map_shopping);
        possiGreyImagesMap.put(Place.POSSIBILITY_EAT, R.drawable.listgrey_eat);
        possiGreyImagesMap.put(Place.POSSIBILITY_EXP, R.drawable.listgrey_exp);
        possiGreyImagesMap.put(Place.POSSIBILITY_SLEEP, R.drawable.listgrey_sleep);
        possiGreyImagesMap.put(Place.POSSIBILITY_SHELTER, R.drawable.listgrey_shelter);
        possiGreyImagesMap.put(Place.POSSIBILITY_SHOPPING, R.drawable.listgrey_shopping);
        possiImagesMap.put(Place.POSSIBILITY_EAT, R.drawable.listcolor_eat);
        possiImagesMap.put(Place.POSSIBILITY_EXP, R.drawable.listcolor_exp);
        possiImagesMap.put(Place.POSSIBILITY_SLEEP, R.drawable.listcolor_sleep);
        possiImagesMap.put(Place.POSSIBILITY_SHELTER, R.drawable.listcolor_shelter);
        possiImagesMap.put(Place.POSSIBILITY_SHOPPING, R.drawable.listcolor_shopping);
    }

    public int getPossibilityMapIcon(String key) {
        // Only the five keys registered in the constructor are known; any other key makes get
        // return null, and unboxing that null to int throws NullPointerException.
        return possiMapsImagesMap.get(key);
    }

    public int getPossibilityDetailsGreyIcon(String key) {

        // Same key rule as the map icon lookup.
        return possiGreyImagesMap.get(key);
    }

    public int getPossibilityDetailsIcon(String key) {
        // Same key rule; the adapter calls this once for each symbol of a place.
        return possiImagesMap.get(key);

    }
}
