/*
 * Maps one homework record between JSON (through Gson's SerializedName keys) and the ORMLite
 * "Homework" table, storing the raw teacher and subject ids next to foreign references to
 * TeacherEntity and SubjectEntity. The ids arrive first; syncFieldsWithSource then resolves them
 * into entity objects through repositories scoped to the pupil, and consistencyCheck reports
 * whether that resolution covered every id that is not negative. The getFormatted methods turn
 * fields into display strings and substitute the missing_text resource for absent values. Sorting
 * goes by the numeric date, while grouping goes by the date text.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.factory.RepositoryFactory;
import app.data.database.DatabaseManager;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.SubjectEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TeacherEntity;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "Homework")
public class HomeworkEntity extends BaseEntity<HomeworkEntity> {
    /**
     * Each Columns constant serves as both the JSON key and the database column name, so renaming
     * one changes the parsed format and the table schema together.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(canBeNull = false, columnName = Columns.ID, dataType = DataType.INTEGER)
    private int mID;
    @SerializedName(Columns.PUPIL_ID)
    @DatabaseField(canBeNull = false, columnName = Columns.PUPIL_ID, dataType = DataType.INTEGER)
    private int mIdPupil;
    @SerializedName(Columns.TEACHER_ID)
    @DatabaseField(canBeNull = true, columnName = Columns.TEACHER_ID, dataType = DataType.INTEGER)
    private int mTeacherId;
    @SerializedName(Columns.SUBJECT_ID)
    @DatabaseField(canBeNull = false, columnName = Columns.SUBJECT_ID, dataType = DataType.INTEGER)
    private int mSubjectId;
    @SerializedName(Columns.DATE)
    @DatabaseField(canBeNull = true, columnName = Columns.DATE, dataType = DataType.LONG)
    private long mDate;
    @SerializedName(Columns.DATE_TEXT)
    @DatabaseField(canBeNull = true, columnName = Columns.DATE_TEXT, dataType = DataType.STRING)
    private String mDateText;
    @SerializedName(Columns.CONTENT)
    @DatabaseField(canBeNull = true, columnName = Columns.CONTENT, dataType = DataType.STRING)
    private String mDescription;

    /**
     * Kept in its own column apart from mTeacherId; foreignAutoRefresh makes ORMLite load the
     * whole teacher row when this entity is read, not just its id.
     */
    @DatabaseField(canBeNull = true, columnName = Columns.INNER_TEACHER_ID, foreign = true,
            foreignAutoRefresh = true)
    private TeacherEntity mTeacher;
    @DatabaseField(canBeNull = true, columnName = Columns.INNER_SUBJECT_ID, foreign = true,
            foreignAutoRefresh = true)
    private SubjectEntity mSubject;



    @SuppressWarnings("unused")
    public static class Columns {

        public static final String ID = "Id";

        public static final String PUPIL_ID = "IdUczen";

        public static final String TEACHER_ID = "IdPracownik";

        public static final String SUBJECT_ID = "IdPrzedmiot";

        /**
         * These two columns hold the foreign keys behind mTeacher and mSubject, separate from the
         * raw ids that come in through JSON.
         */
        public static final String INNER_TEACHER_ID = "WewIdPracownik";
        public static final String INNER_SUBJECT_ID = "WewIdPrzedmiot";

        public static final String DATE = "Data";

        public static final String DATE_TEXT = "DataTekst";

        public static final String CONTENT = "Opis";
    }

    @Override
    public boolean consistencyCheck() {
        // A negative id means no entity is expected, so the check passes without one. For example,
        // mTeacherId -1 with mTeacher null passes, but mTeacherId 5 with mTeacher null fails. An
        // id left at its default of 0 is not negative, so it still needs a resolved entity.
        return (mSubject != null || mSubjectId < 0) && (mTeacher != null || mTeacherId < 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass is
        // never equal to a plain HomeworkEntity.
        if (obj == null || HomeworkEntity.class != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        HomeworkEntity that = (HomeworkEntity) obj;

        if (mDate != that.mDate) {
            return false;
        }
        if (mID != that.mID) {
            return false;
        }
        if (mIdPupil != that.mIdPupil) {
            return false;
        }
        if (mSubjectId != that.mSubjectId) {
            return false;
        }
        if (mTeacherId != that.mTeacherId) {
            return false;
        }
        if (mDateText != null ? !mDateText.equals(that.mDateText) : that.mDateText != null) {
            return false;
        }
        if (mDescription != null ? !mDescription.equals(that.mDescription) :
                that.mDescription != null) {
            return false;
        }
        // The resolved entities are compared with their own equals, so two records with identical
        // ids can differ when only one of them has been synced.
        if (mSubject != null ? !mSubject.equals(that.mSubject) : that.mSubject != null) {
            return false;
        }
        return mTeacher != null ? mTeacher.equals(that.mTeacher) : that.mTeacher == null;

    }

    @Override
    public int hashCode() {
        // The hash mixes only the base hash and mID, a subset of what equals compares, so equal
        // objects always get equal hashes. For example, a base hash of 7 and mID 12 give 31 * 7 +
        // 12 = 229.
        int result = super.hashCode();
        result = 31 * result + mID;
        return result;
    }

    /**
     * ORMLite builds rows through a no-argument constructor, so this one has to stay.
     */
    public HomeworkEntity() {
        super();
    }

    @SuppressWarnings("UnusedDeclaration")
    public String getmDateText() {
        return mDateText;
    }

    public void setmDateText(String mDateText) {
        this.mDateText = mDateText;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getmTeacherId() {
        return mTeacherId;
    }

    public void setmTeacherId(int mTeacherId) {
        this.mTeacherId = mTeacherId;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getmID() {
        return mID;
    }

    public void setmID(int mID) {
        this.mID = mID;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getmIdPupil() {
        return mIdPupil;
    }

    public void setmIdPupil(int mIdPupil) {
        this.mIdPupil = mIdPupil;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getmSubjectId() {
        return mSubjectId;
    }

    public void setmSubjectId(int mSubjectId) {
        this.mSubjectId = mSubjectId;
    }

    public TeacherEntity getmTeacher() {
        return mTeacher;
    }

    public void setmTeacher(TeacherEntity mTeacher) {
        this.mTeacher = mTeacher;
    }

    public SubjectEntity getmSubject() {
        return mSubject;
    }

    public void setmSubject(SubjectEntity mSubject) {
        this.mSubject = mSubject;
    }

    @SuppressWarnings("UnusedDeclaration")
    public long getmDate() {
        return mDate;
    }

    public void setmDate(long mDate) {
        this.mDate = mDate;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    // Resolves the teacher and subject entities from their stored ids.
    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // Both lookups are scoped to the current pupil via getmPupil(). The results overwrite any
        // previously set mTeacher and mSubject, including with whatever getByIds returns when
        // nothing matches.
        mTeacher = RepositoryFactory
                .get(databaseManager, TeacherEntity.class).getByIds(appState, getmPupil(), getmTeacherId());
        mSubject = RepositoryFactory
                .get(databaseManager, SubjectEntity.class).getByIds(appState, getmPupil(), getmSubjectId());
    }


    public String getFormattedDate(Context context) {
        // The pattern is read from a string resource, so the output format follows the app's
        // resources rather than being fixed here.
        DateTimeFormatter fmt = DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full));
        // DateTime.parse reads mDateText as ISO-8601 text on every call. Only null falls back to
        // missing_text; text that does not parse makes DateTime.parse throw
        // IllegalArgumentException.
        return mDateText == null ? context.getString(R.string.missing_text) : (fmt.print(DateTime.parse(mDateText)));
    }

    public String getFormattedSubject(Context context) {
        return mSubject == null ? context.getString(R.string.missing_text) : mSubject.getmName();
    }

    public String getFormattedTeacher(Context context) {
        return mTeacher == null ? context.getString(R.string.missing_text) : mTeacher.getFormattedName(context);
    }

    public String getFormattedDescription(Context context) {
        // Treats the literal text "null" and the empty string as missing too, along with a null
        // reference.
        return mDescription == null || mDescription.equals("null") || mDescription.equals("") ?
                context.getString(R.string.missing_text) :
                mDescription;
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // The depth argument is ignored, so every grouping level uses the raw date text, and
        // records with the same text land in one group.
        return mDateText;
    }

    @Override
    public int compareTo(HomeworkEntity another) {
        // Long.compare gives ascending order by mDate without the overflow risk of subtracting;
        // for example, 100 against 200 returns a negative value, so the earlier homework sorts
        // first.
        return Long.compare(mDate, another.mDate);
    }
}
