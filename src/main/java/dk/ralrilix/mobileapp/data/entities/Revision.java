package dk.ralrilix.mobileapp.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for the last synced revision number of one content type, keyed by its name.
 */
@DatabaseTable
public class Revision {

	@DatabaseField(id = true)
	private String name;
	@DatabaseField
	private int number;

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
