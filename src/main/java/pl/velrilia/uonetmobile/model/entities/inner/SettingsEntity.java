/*
 * Maps one key/value setting to the ORMLite table "Settings" and to Gson's "Key" and "Value" JSON
 * names. Equality, hashing, ordering and grouping all rely on the integer identifier alone.
 */
package pl.velrilia.uonetmobile.model.entities.inner;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.IModel;

@DatabaseTable(tableName = "Settings")
public class SettingsEntity implements IModel<SettingsEntity>
{

	/**
	 * The database assigns this id on insert, but allowGeneratedIdInsert also lets a caller store
	 * a chosen non-zero id.
	 */
	@DatabaseField(generatedId = true, columnName = Columns.ACCOUNT_ID, dataType = DataType.INTEGER, allowGeneratedIdInsert = true)
	private int mIdentifier;
	@SerializedName("Key")
	@DatabaseField(columnName = Columns.KEY, dataType = DataType.STRING)
	private String mKey;
	@SerializedName("Value")
	@DatabaseField(columnName = Columns.VALUE, dataType = DataType.STRING)
	private String mValue;

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || SettingsEntity.class != o.getClass()) return false;

		SettingsEntity that = (SettingsEntity) o;

		// Key and value are ignored, so two rows with the same id are equal even if their contents
		// differ.
		return mIdentifier == that.mIdentifier;

	}

	@Override
	public Comparable getGroupAttribute(int groupType)
	{
		// Every group type yields the identifier, so grouping never depends on key or value.
		return mIdentifier;
	}

	@Override
	public int getmIdentifier()
	{
		return mIdentifier;
	}

	public String getmKey()
	{
		return mKey;
	}

	public String getmValue()
	{
		return mValue;
	}

	@Override
	public int hashCode()
	{
		return mIdentifier;
	}

	@Override
	public void setmIdentifier(int mIdentifier)
	{
		this.mIdentifier = mIdentifier;
	}

	public void setmKey(String mKey)
	{
		this.mKey = mKey;
	}

	public void setmValue(String mValue)
	{
		this.mValue = mValue;
	}

	@Override
	public String toString()
	{
		return "SettingsEntity{" +
				"mIdentifier=" + mIdentifier +
				", mKey='" + mKey + '\'' +
				", mValue='" + mValue + '\'' +
				'}';
	}

	@Override
	public int compareTo(SettingsEntity another)
	{
		// Sorts by ascending id: comparing id 3 with id 7 gives -4, so 3 comes first.
		return mIdentifier - another.mIdentifier;
	}

	@Override
	public boolean consistencyCheck()
	{
		// Any key or value, including null, passes.
		return true;
	}

	@Override
	public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager)
	{

	}

	public static class Columns
	{
		public static final String ACCOUNT_ID = "ID";
		public static final String KEY = "Key";
		public static final String VALUE = "Value";
	}
}
