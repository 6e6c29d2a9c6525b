package dk.ralrilix.mobileapp.ui.uiutils;

import dk.tornetra.landboturisme.R;

import java.util.HashMap;

/**
 * Maps a place-type key to its map, grey list and colour list icon; all three maps share the same
 * five keys.
 */
public class PlaceTypeMapping {

    private final HashMap<String, Integer> possiMapsImagesMap = new HashMap<String, Integer>();
    private final HashMap<String, Integer> possiGreyImagesMap = new HashMap<String, Integer>();
    private final HashMap<String, Integer> possiImagesMap = new HashMap<String, Integer>();

    public PlaceTypeMapping() {
        possiMapsImagesMap.put("eat", R.drawable.map_eat);
        possiMapsImagesMap.put("try", R.drawable.map_exp);
        possiMapsImagesMap.put("sleepapproved", R.drawable.map_sleep);
        possiMapsImagesMap.put("sleep", R.drawable.map_shelter);
        possiMapsImagesMap.put("buy", R.drawable.map_shopping);
        possiGreyImagesMap.put("eat", R.drawable.listgrey_eat);
        possiGreyImagesMap.put("try", R.drawable.listgrey_exp);
        possiGreyImagesMap.put("sleepapproved", R.drawable.listgrey_sleep);
        possiGreyImagesMap.put("sleep", R.drawable.listgrey_shelter);
        possiGreyImagesMap.put("buy", R.drawable.listgrey_shopping);
        possiImagesMap.put("eat", R.drawable.listcolor_eat);
        possiImagesMap.put("try", R.drawable.listcolor_exp);
        possiImagesMap.put("sleepapproved", R.drawable.listcolor_sleep);
        possiImagesMap.put("sleep", R.drawable.listcolor_shelter);
        possiImagesMap.put("buy", R.drawable.listcolor_shopping);
    }

    public int getPossibilityMapIcon(String key) {
        // An unknown key yields null, and unboxing it to int throws NullPointerException; the same
        // holds for the other getters.
        return possiMapsImagesMap.get(key);
    }

    public int getPossibilityDetailsGreyIcon(String key) {

        return possiGreyImagesMap.get(key);
    }

    public int getPossibilityDetailsIcon(String key) {
        return possiImagesMap.get(key);

    }
}
