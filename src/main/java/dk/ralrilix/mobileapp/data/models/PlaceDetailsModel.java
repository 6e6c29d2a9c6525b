/*
 * Loads one Place row by its id through the application's shared Database for a details screen.
 * The id is fixed at construction, and each getPlace call runs a fresh query.
 */
package dk.ralrilix.mobileapp.data.models;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import dk.ralrilix.mobileapp.RalrilixApp;
import dk.ralrilix.mobileapp.data.Database;
import dk.ralrilix.mobileapp.data.entities.Place;

import java.sql.SQLException;

public class PlaceDetailsModel {

	private Database mDatabase = null;
	int mPlaceId = -1; 
	public PlaceDetailsModel(Context cnt, int placeId) {
		mPlaceId = placeId;
		mDatabase = ((RalrilixApp)cnt.getApplicationContext()).getDatabase();
	}

	/**
	 * Returns null when no row has this id or when the query throws.
	 */
	public Place getPlace()
	{
		Place result = null;
		try 
		{
			Dao<Place, Integer> placeDao = mDatabase.getPlaceDao();
			result = placeDao.queryForId(mPlaceId);
		} catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
