package pl.velrilia.uonetmobile.model.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Local part of every stored entity: a generated row identifier (callers may preset it to update
 * a stored row) and the identifier of the pupil the row belongs to. Neither is read from JSON.
 */
public abstract class BaseEntity<T> implements IModel<T>
{
	public static class Columns
	{
		public static final String IDENTIFIER = "WewId";
		public static final String PUPIL = "WewIdUczen";
	}

	/**
	 * With allowGeneratedIdInsert, a preset non-zero identifier is inserted as given instead of a
	 * newly generated one.
	 */
	@DatabaseField(generatedId = true, columnName = Columns.IDENTIFIER, dataType = DataType.INTEGER, allowGeneratedIdInsert = true)
	protected int mIdentifier;

	/**
	 * This column is not null. It holds 0 until setmPupil is called.
	 */
	@DatabaseField(columnName = Columns.PUPIL, dataType = DataType.INTEGER, canBeNull = false)
	protected int mPupil;

	@Override
	public int getmIdentifier()
	{
		return mIdentifier;
	}

	@Override
	public void setmIdentifier(int identifier)
	{
		this.mIdentifier = identifier;
	}

	public int getmPupil()
	{
		return mPupil;
	}

	public void setmPupil(int pupil)
	{
		this.mPupil = pupil;
	}

	/**
	 * The local identifier and pupil are not compared, so a row parsed from the server equals the
	 * stored row with the same server data.
	 */
	@Override
	public boolean equals(Object o)
	{
		// Equality here is by runtime class only; subclasses compare their server fields on top of
		// this.
		return this == o || (o != null && getClass() == o.getClass());
	}

	@Override
	public int hashCode()
	{
		// All instances of one class share this hash, which stays consistent with equals above.
		return getClass().getName().hashCode();
	}
}
