/*
 * Builds and runs raw SQL queries against the Place table through the application's shared
 * Database. getFilteredPlacesForSearchKey matches the search key in four text columns, narrows the
 * result with the possibilities filter set beforehand through setPossibilitiesFilter, and maps
 * each row with PlaceListItemMapper. getDistinctsFromColumn lists the distinct values of one
 * column, each mapped by SingleColumnMapper. A failing query gives an empty list instead of an
 * exception.
 */
package dk.ralrilix.mobileapp.data.models;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.Database;
import dk.ralrilix.mobileapp.data.entities.Place;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PlacesListModel {

	private Database mDatabase = null;

	/**
	 * Possibility values to filter by; null or empty means no possibility filter is applied.
	 */
	private String[] mPossibilities = null;
	public PlacesListModel(Context cnt) {
		mDatabase = ((RalrilixApp) cnt.getApplicationContext()).getDatabase();
	}

	public void setPossibilitiesFilter(String[] possibilities)
	{
		mPossibilities = possibilities;
	}
	
	public List<String> getRegions()
	{
		return getDistinctsFromColumn(Place.REGION);
	}

	public List<Place> getFilteredPlacesForSearchKey(String searchKey) {

		// Stays empty if the query throws, since that exception is swallowed below.
		List<Place> retValue = new ArrayList<Place>(0);
		try {
			Dao<Place, Integer> placeDao = mDatabase.getPlaceDao();
			StringBuilder whereBuilder = new StringBuilder(
					"SELECT id, headline, listdescription, primsymbolArray, othersymbolsArray, listthumb, gpslatitude, gpslongitude, name FROM Place WHERE ");

			// the search key is bound as a query argument, once per searched column
			String searchPattern = "%" + searchKey + "%";
			// The parentheses keep the OR chain grouped, so the possibility filter appended next
			// is ANDed with the whole search rather than with the last column only.
			whereBuilder.append('(');
			whereBuilder.append(Place.HEADLINE).append(" LIKE ?").append(" OR ");
			whereBuilder.append(Place.NAME).append(" LIKE ?").append(" OR ");
			whereBuilder.append(Place.DESCRIPTION).append(" LIKE ?").append(" OR ");
			whereBuilder.append(Place.LIST_DESCRIPTION).append(" LIKE ?");
			whereBuilder.append(')');
			includeFilter(whereBuilder, Place.POSSIBILITIES, Place.POSSIBILITIES_OTHER, mPossibilities);
			whereBuilder.append(" ORDER BY headline ASC");
			// The four searchPattern arguments fill the four ? placeholders in order; for example,
			// the key "farm" becomes "%farm%" in each.
			GenericRawResults<Place> results = placeDao.queryRaw(
					whereBuilder.toString(), new PlaceListItemMapper(),
					searchPattern, searchPattern, searchPattern, searchPattern);
			retValue = results.getResults();
		} catch (SQLException e) {}
		return retValue;
	}
	
	
	/**
	 * Appends AND ( ... ), which requires some filter value to appear in either column, where each
	 * column holds semicolon-separated values. Wrapping the column in ';' lets the first and last
	 * items match and stops partial tokens from matching: for filter {"a"}, "x;a" becomes ";x;a;"
	 * and matches '%;a;%', while "x;ab" does not. The filter values are written into the SQL text
	 * itself.
	 */
	private void includeFilter(StringBuilder builder, String primPossibilityColumn, String othPossibilityColumn, String[] filter)
	{
		if (filter == null || filter.length <= 0) return;
		
		builder.append(" AND (");

		for (int i = 0; i < filter.length; i++) {
			if (i != 0)
				builder.append(" OR ");
			builder.append("';' || " + primPossibilityColumn + " || ';'")
			.append(" LIKE '%;").append(filter[i]).append(";%'");
		}

		builder.append(" OR ");

		for (int i = 0; i < filter.length; i++) {
			if (i != 0)
				builder.append(" OR ");
			builder.append("';' || " + othPossibilityColumn + " || ';'")
			.append(" LIKE '%;").append(filter[i]).append(";%'");
		}

		
		builder.append(" )");

	}
	
	
	public List<String> getDistinctsFromColumn(String columnName)
	{
		List<String> result = new ArrayList<String>();
		try
		{
			Dao<Place, Integer> placeDao = mDatabase.getPlaceDao();

			// The distinct values come back sorted ascending; if the query throws, the empty list
			// is returned.
			String select = "SELECT DISTINCT "+ columnName +" FROM Place ORDER BY " + columnName + " ASC";
			
			GenericRawResults<String> results = placeDao.queryRaw(
					select, new SingleColumnMapper());
			
			result = results.getResults();
		}catch (SQLException e) {
			e.printStackTrace();
			
		}
		
		return result;
	}

	private static class PlaceListItemMapper implements RawRowMapper<Place> 
	{

		@Override
		public Place mapRow(String[] columnNames, String[] resultColumns) 
		{
			Place data = new Place();
			// These indexes follow the column order of the SELECT in
			// getFilteredPlacesForSearchKey, so the two must change together.
			data.setId(Integer.parseInt(resultColumns[0]));
			data.setHeadline(resultColumns[1]);
			data.setListdescription(resultColumns[2]);
			data.setPrimsymbolArray(resultColumns[3]);
			data.setOthersymbolsArray(resultColumns[4]);
			data.setListthumb(resultColumns[5]);
			data.setGpslatitude(Float.valueOf(resultColumns[6]));
			data.setGpslongitude(Float.valueOf(resultColumns[7]));
			data.setName(resultColumns[8]);
			return data;
		}

	}

	/*
	 * Raw queries returns data as String[] so we need a custom type mapper for
	 * a single column.
	 */
	private static class SingleColumnMapper implements RawRowMapper<String> 
	{
		@Override
		public String mapRow(String[] columnNames, String[] resultColumns) 
		{
			// ORMLite takes no null row, so a column without a value gives an empty string.
			String region = resultColumns[0] == null ? "" : resultColumns[0];
			return region;
		}

	}

}
