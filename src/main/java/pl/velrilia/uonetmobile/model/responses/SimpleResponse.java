/*
 * Holds a list answer of the API as Gson reads it: an error code and one list per entity type,
 * each under its own JSON key. getData gathers the lists that arrived into a map keyed by entity
 * class. Subclasses extend it by calling super.getData and adding their own lists through the
 * shared put helper.
 */
package pl.velrilia.uonetmobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.data.ExamEntity;
import pl.velrilia.uonetmobile.model.entities.data.GradeEntity;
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
import pl.velrilia.uonetmobile.model.entities.mail.impl.ReceivedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.RemovedMailEntity;
import pl.velrilia.uonetmobile.model.entities.mail.impl.SentMailEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSchoolEntity;
import pl.velrilia.uonetmobile.model.entities.teachers.TeacherSubjectEntity;

/**
 * Answer of a list request. Each list is named like the table of its entity; a list the answer
 * does not hold stays null and is left out of getData(), an empty one means "no rows".
 */
public class SimpleResponse implements Serializable {

    /**
     * Error code as the server sends it, null when the key is missing; getData does not look at
     * it.
     */
    @SerializedName("ErrorCode")
    private String mErrorCode;

    /**
     * Each list is null until Gson finds its key.
     */
    @SerializedName("Pupils")
    private ArrayList<PupilEntity> mPupils;

    @SerializedName("Grades")
    private ArrayList<GradeEntity> mGrades;

    @SerializedName("Notes")
    private ArrayList<NoteEntity> mNotes;

    @SerializedName("Exams")
    private ArrayList<ExamEntity> mExams;

    @SerializedName("Homework")
    private ArrayList<HomeworkEntity> mHomework;

    @SerializedName("Schedule")
    private ArrayList<ScheduleEntity> mSchedule;

    @SerializedName("Presence")
    private ArrayList<PresenceEntity> mPresence;

    @SerializedName("SchoolData")
    private ArrayList<SchoolDataEntity> mSchoolData;

    /**
     * The three mail folders come as separate lists and map to three separate entity classes.
     */
    @SerializedName("ReceivedMail")
    private ArrayList<ReceivedMailEntity> mReceivedMail;

    @SerializedName("SentMail")
    private ArrayList<SentMailEntity> mSentMail;

    @SerializedName("RemovedMail")
    private ArrayList<RemovedMailEntity> mRemovedMail;

    /**
     * Subject and school teacher relations arrive apart and stay apart in the map.
     */
    @SerializedName("TeacherSubjects")
    private ArrayList<TeacherSubjectEntity> mTeacherSubjects;

    @SerializedName("TeacherSchools")
    private ArrayList<TeacherSchoolEntity> mTeacherSchools;

    /**
     * Dictionary lists follow: subjects, teachers, employees, categories, presence types and
     * times.
     */
    @SerializedName("Subjects")
    private ArrayList<SubjectEntity> mSubjects;

    @SerializedName("Teachers")
    private ArrayList<TeacherEntity> mTeachers;

    @SerializedName("Employee")
    private ArrayList<EmployeeEntity> mEmployee;

    @SerializedName("GradeCategories")
    private ArrayList<GradeCategoryEntity> mGradeCategories;

    @SerializedName("NoteCategories")
    private ArrayList<NoteCategoryEntity> mNoteCategories;

    @SerializedName("PresenceCategories")
    private ArrayList<PresenceCategoryEntity> mPresenceCategories;

    @SerializedName("PresenceTypes")
    private ArrayList<PresenceTypeEntity> mPresenceTypes;

    @SerializedName("Times")
    private ArrayList<TimeEntity> mTimes;

    public String getmErrorCode() {
        return mErrorCode;
    }

    /**
     * The received lists keyed by their entity class.
     */
    public HashMap<Class, ArrayList<? extends BaseEntity>> getData() {
        // A fresh map per call, so a caller may add or remove keys without touching this response;
        // the lists in it are the response's own.
        HashMap<Class, ArrayList<? extends BaseEntity>> data = new HashMap<>();
        // Every key is a different class, so no put overwrites another and the order does not
        // matter.
        put(data, PupilEntity.class, mPupils);
        put(data, GradeEntity.class, mGrades);
        put(data, NoteEntity.class, mNotes);
        put(data, ExamEntity.class, mExams);
        put(data, HomeworkEntity.class, mHomework);
        put(data, ScheduleEntity.class, mSchedule);
        put(data, PresenceEntity.class, mPresence);
        put(data, SchoolDataEntity.class, mSchoolData);
        put(data, ReceivedMailEntity.class, mReceivedMail);
        put(data, SentMailEntity.class, mSentMail);
        put(data, RemovedMailEntity.class, mRemovedMail);
        put(data, TeacherSubjectEntity.class, mTeacherSubjects);
        put(data, TeacherSchoolEntity.class, mTeacherSchools);
        put(data, SubjectEntity.class, mSubjects);
        put(data, TeacherEntity.class, mTeachers);
        put(data, EmployeeEntity.class, mEmployee);
        put(data, GradeCategoryEntity.class, mGradeCategories);
        put(data, NoteCategoryEntity.class, mNoteCategories);
        put(data, PresenceCategoryEntity.class, mPresenceCategories);
        put(data, PresenceTypeEntity.class, mPresenceTypes);
        put(data, TimeEntity.class, mTimes);
        return data;
    }

    /**
     * The null check is the only thing that keeps a missing list out. "Grades": [] yields an entry
     * with an empty list, while no "Grades" key yields no entry, so callers can tell "no rows"
     * from "not sent" by containsKey.
     */
    protected static void put(HashMap<Class, ArrayList<? extends BaseEntity>> data, Class cls, ArrayList<? extends BaseEntity> list) {
        if (list != null) {
            // HashMap.put replaces any earlier list for the same class, so a subclass reusing a
            // base class key would win.
            data.put(cls, list);
        }
    }
}
