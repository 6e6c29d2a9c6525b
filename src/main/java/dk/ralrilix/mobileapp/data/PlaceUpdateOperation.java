/*
 * Syncs places. Each key of the "data" object is a place id: a JSON null value deletes that place,
 * and any other value is read into a Place with Gson, given that id, and created or updated. The
 * "primsymbol" and "othersymbols" arrays are flattened into semicolon-terminated strings stored on
 * the Place.
 */
package dk.ralrilix.mobileapp.data;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.dao.Dao;

import dk.ralrilix.mobileapp.data.entities.Place;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class PlaceUpdateOperation extends AbstractUpdateOperation {

    public PlaceUpdateOperation(Context cnt) {
        super(cnt);
        mContentName = "place/";
        mContentrevision = "place_revision";
    }

    @Override
    protected void parseContent(Set<Map.Entry<String, JsonElement>> data) throws SQLException, IOException, JsonSyntaxException {
        Dao<Place, Integer> placeDao = mDatabase.getPlaceDao();

        Place place;

        for (Map.Entry<String, JsonElement> stringJsonElementEntry : data) {
            JsonElement value = stringJsonElementEntry.getValue();
            // A non-numeric key throws NumberFormatException, which sync catches and reports as
            // failure; entries handled before it remain written.
            int id = Integer.parseInt(stringJsonElementEntry.getKey());
            if (value.isJsonNull()) {
                placeDao.deleteById(id);
            } else {
                place = mGson.fromJson(value, Place.class);

                // The id comes from the map key and overrides any id Gson read from the body.
                place.setId(id);

                // Here the value must be an object; getAsJsonArray returns null for an absent
                // member, which jsonArrayToString turns into an empty string.
                JsonObject object = value.getAsJsonObject();
                JsonArray possibilitiesArray = object.getAsJsonArray("primsymbol");
                String possibilitiesString = jsonArrayToString(possibilitiesArray);

                JsonArray possibilities2Array = object.getAsJsonArray("othersymbols");
                String possibilities2String = jsonArrayToString(possibilities2Array);

                place.setPrimsymbolArray(possibilitiesString);
                place.setOthersymbolsArray(possibilities2String);

                placeDao.createOrUpdate(place);
            }
        }
    }

    /**
     * Each item gets a trailing ';', so ["a","b"] becomes "a;b;", while a null or empty array
     * gives "".
     */
    private String jsonArrayToString(final JsonArray array) {
        if (array != null) {
            final StringBuilder builder = new StringBuilder();

            final int count = array.size();
            String item;
            for (int i = 0; i < count; i++) {
                item = array.get(i).getAsString();
                builder.append(item).append(';');
            }

            return builder.toString();
        }

        return "";
    }
}
