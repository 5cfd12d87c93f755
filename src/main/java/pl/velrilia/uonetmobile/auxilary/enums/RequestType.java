/*
 * Ties each server request kind to how long its data stays valid, whether it replaces all rows,
 * and the entity classes it fills. fromEntityClass maps a stored entity class back to its request
 * kind by scanning the lists in declaration order.
 */
package pl.velrilia.uonetmobile.auxilary.enums;

import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkEntity;
import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;
import pl.velrilia.uonetmobile.model.entities.data.PresenceEntity;
import pl.velrilia.uonetmobile.model.entities.data.PupilEntity;
import pl.velrilia.uonetmobile.model.entities.data.ScheduleEntity;
import pl.velrilia.uonetmobile.model.entities.data.SchoolDataEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.EmployeeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.GradeCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.NoteCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.PresenceCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.PresenceTypeEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TeacherEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TimeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.AverageGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.EndGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.ProposedGradeEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSchoolEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSubjectEntity;

/**
 * One kind of server request. Its name is stored as the synchronization "Tabela"; a request is
 * sent again once its validity has passed. Requests whose rows are split by week (schedule,
 * attendance) replace only the rows of that week, every other kind replaces all of the pupil's rows.
 */
public enum RequestType
{
	/**
	 * Validity is in minutes: 24 * 60 is 1440, one day; one dictionaries request fills all eight
	 * listed classes.
	 */
	DICTIONARIES(24 * 60, true, SubjectEntity.class, TeacherEntity.class, EmployeeEntity.class,
			GradeCategoryEntity.class, NoteCategoryEntity.class, PresenceCategoryEntity.class,
			PresenceTypeEntity.class, TimeEntity.class),
	/**
	 * PUPILS stays valid for an hour, 60 minutes.
	 */
	PUPILS(60, true, PupilEntity.class),
	GRADES(15, true, GradeEntity.class),
	GRADES_SUMMARY(15, true, AverageGradeEntity.class, ProposedGradeEntity.class, EndGradeEntity.class),
	HOMEWORK(15, true, HomeworkEntity.class),
	HOMEWORK_ATTACHMENT(15, true, HomeworkAttachmentEntity.class),
	EXAMS(15, true, ExamEntity.class),
	NOTES(15, true, NoteEntity.class),
	/**
	 * Only SCHEDULE and PRESENCE pass false here.
	 */
	SCHEDULE(60, false, ScheduleEntity.class),
	PRESENCE(15, false, PresenceEntity.class),
	TEACHERS(24 * 60, true, TeacherSubjectEntity.class, TeacherSchoolEntity.class),
	SCHOOL_DATA(24 * 60, true, SchoolDataEntity.class),
	GET_RECEIVED_MAILS(15, true, ReceivedMailEntity.class),
	GET_SENT_MAILS(15, true, SentMailEntity.class),
	GET_REMOVED_MAILS(15, true, RemovedMailEntity.class),
	MAIL_ATTACHMENT(15, true, MailAttachmentEntity.class);

	private final int validityMinutes;

	private final boolean replacesAllRecords;

	/**
	 * Raw Class array taken straight from the varargs; each class appears under one constant only,
	 * so fromEntityClass has at most one match.
	 */
	private final Class[] entityClasses;

	RequestType(int validityMinutes, boolean replacesAllRecords, Class... entityClasses)
	{
		this.validityMinutes = validityMinutes;
		this.replacesAllRecords = replacesAllRecords;
		this.entityClasses = entityClasses;
	}

	/**
	 * Linear scan over every constant and its classes; returns the first exact match and throws
	 * IllegalArgumentException for a class no constant lists, never null.
	 */
	public static RequestType fromEntityClass(Class cls)
	{
		for (RequestType type : values())
		{
			for (Class entityClass : type.entityClasses)
			{
				// Class.equals is identity, so a subclass of a listed class does not match; e.g.
				// ReceivedMailEntity.class yields GET_RECEIVED_MAILS.
				if (entityClass.equals(cls))
					return type;
			}
		}
		// Callers that may pass an unlisted class must catch this.
		throw new IllegalArgumentException("No request type for " + cls);
	}

	/**
	 * Minutes, e.g. 15 for grades and 1440 for dictionaries.
	 */
	public int getValidityMinutes()
	{
		return validityMinutes;
	}

	/**
	 * The flag as passed to the constructor; false for SCHEDULE and PRESENCE only.
	 */
	public boolean replacesAllRecords()
	{
		return replacesAllRecords;
	}
}
