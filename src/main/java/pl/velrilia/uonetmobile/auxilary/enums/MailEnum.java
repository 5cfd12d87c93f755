package pl.velrilia.uonetmobile.auxilary.enums;

/**
 * Which mail folder a mail screen shows.
 */
public enum MailEnum
{
	/**
	 * UNDEFINED selects no folder.
	 */
	UNDEFINED,
	RECEIVED,
	SENT,
	REMOVED
}
