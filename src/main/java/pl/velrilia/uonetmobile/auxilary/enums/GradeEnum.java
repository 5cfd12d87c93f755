package pl.velrilia.uonetmobile.auxilary.enums;

/**
 * Which grade list a grades screen shows.
 */
public enum GradeEnum
{
	/**
	 * UNDEFINED selects neither list.
	 */
	UNDEFINED,
	GRADES_PARTIAL,
	GRADES_SUMMARY
}
