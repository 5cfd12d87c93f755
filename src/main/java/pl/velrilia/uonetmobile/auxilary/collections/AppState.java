package pl.velrilia.uonetmobile.auxilary.collections;

import java.io.Serializable;

import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;

/**
 * State handed between screens and services: the chosen pupil, the demo flag (which picks the
 * database file and the settings key prefix) and the offline flag (no network requests).
 */
public class AppState implements Serializable
{
	public PupilEntity pupil;

	public boolean demo;

	public boolean offline;

	public boolean newSession;

	/**
	 * The same prefix setDemo(false) gives, so a fresh state reads the non-demo settings keys.
	 */
	public String keyPrefix = "false-";

	private AppState()
	{}

	public static AppState create()
	{
		return new AppState();
	}

	public void setPupil(PupilEntity pupil)
	{
		this.pupil = pupil;
	}

	public void setDemo(boolean demo)
	{
		this.demo = demo;
		// The prefix follows the flag, e.g. true gives "true-", so assign demo only through this
		// setter.
		this.keyPrefix = demo + "-";
	}

	public void setOffline(boolean offline)
	{
		this.offline = offline;
	}

	@Override
	public String toString()
	{
		return "AppState{" +
				"pupil=" + pupil +
				", demo=" + demo +
				", offline=" + offline +
				", newSession=" + newSession +
				'}';
	}
}
