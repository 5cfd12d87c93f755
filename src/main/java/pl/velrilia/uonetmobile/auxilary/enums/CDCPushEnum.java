package pl.velrilia.uonetmobile.auxilary.enums;

/**
 * Kind of a data-change push. The table is the one the push names; the value is the group key
 * of the push settings. OTHER stands for every table no other kind names.
 */
public enum CDCPushEnum
{
	GRADE("Oceny", "grade"),
	ATTENDANCE("Frekwencja", "attendance"),
	MAIL("Wiadomosci", "mail"),
	NOTES("Uwagi", "notes"),
	OTHER("", "other");

	private final String table;

	private final String value;

	CDCPushEnum(String table, String value)
	{
		this.table = table;
		this.value = value;
	}

	public static CDCPushEnum fromTable(String table)
	{
		for (CDCPushEnum event : values())
		{
			// Case is ignored. equalsIgnoreCase is false for null, so a null table also ends at
			// OTHER.
			if (event.table.equalsIgnoreCase(table))
				return event;
		}
		return OTHER;
	}

	public String getValue()
	{
		return value;
	}
}
