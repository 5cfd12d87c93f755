package pl.velrilia.uonetmobile.managers.application;

public final class ApplicationManager_ extends ApplicationManager
{
	private static ApplicationManager instance;

	/**
	 * The running application, set when it is created.
	 */
	public static ApplicationManager getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		// Set before super.onCreate, so code run from onCreate already finds the instance.
		instance = this;
		super.onCreate();
	}
}
