/*
 * Contract for serializable, mutually comparable model entities that check their own consistency,
 * refresh their fields for an app state from a database manager, give a grouping value per group
 * type and carry an integer identifier.
 */
package pl.velrilia.uonetmobile.model.entities;

import app.data.database.DatabaseManager;

import java.io.Serializable;

import pl.velrilia.uonetmobile.auxilary.collections.AppState;

public interface IModel<T> extends Serializable, Comparable<T>
{
	public abstract boolean consistencyCheck();

	public abstract void syncFieldsWithSource(final AppState appState, final DatabaseManager dbManager);

	public abstract Comparable getGroupAttribute(final int groupType);

	public abstract int getmIdentifier();

	public abstract void setmIdentifier(final int identifier);
}
