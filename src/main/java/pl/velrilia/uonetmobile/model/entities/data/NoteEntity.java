/*
 * Maps one note about the pupil from the server's JSON onto the Notes table. The teacher and
 * category server ids arrive with the row. syncFieldsWithSource resolves both to stored dictionary
 * rows of the same pupil, and consistencyCheck requires each to be found unless its id is
 * negative. Formatting getters supply missing_text for absent values. equals, compareTo and
 * getGroupAttribute let lists match notes, order them newest first and group them by date.
 */
package pl.velrilia.uonetmobile.model.entities.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.data.database.DatabaseManager;
import app.data.factory.RepositoryFactory;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import pl.velrilia.uonetmobile.R;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.NoteCategoryEntity;
import pl.velrilia.uonetmobile.model.entities.dictionaries.TeacherEntity;

/**
 * A note about the pupil, written by a teacher on an ISO date ("yyyy-MM-dd").
 */
@DatabaseTable(tableName = "Notes")
public class NoteEntity extends BaseEntity<NoteEntity> {

    public static class Columns {
        public static final String ID = "Id";
        public static final String TEACHER_ID = "IdPracownik";
        public static final String CATEGORY_ID = "IdKategoria";
        public static final String TEXT = "Tresc";
        public static final String DATE_TEXT = "DataTekst";

        public static final String INNER_TEACHER_ID = "WewIdPracownik";
        public static final String INNER_CATEGORY_ID = "WewIdKategoria";
    }

    /**
     * Server identifier; together with the text it decides equality, and with the class name alone
     * it gives the hash.
     */
    @SerializedName(Columns.ID)
    @DatabaseField(columnName = Columns.ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mID;

    @SerializedName(Columns.TEACHER_ID)
    @DatabaseField(columnName = Columns.TEACHER_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mTeacherId;

    @SerializedName(Columns.CATEGORY_ID)
    @DatabaseField(columnName = Columns.CATEGORY_ID, canBeNull = false, dataType = DataType.INTEGER)
    private int mCategoryId;

    /**
     * Body of the note; getFormattedDescription shows it and equals compares it.
     */
    @SerializedName(Columns.TEXT)
    @DatabaseField(columnName = Columns.TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mText;

    @SerializedName(Columns.DATE_TEXT)
    @DatabaseField(columnName = Columns.DATE_TEXT, canBeNull = true, dataType = DataType.STRING)
    private String mDateText;

    /**
     * Foreign links keep local row ids, and ORMLite reloads them each time a note is read.
     */
    @DatabaseField(columnName = Columns.INNER_TEACHER_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private TeacherEntity mTeacher;

    @DatabaseField(columnName = Columns.INNER_CATEGORY_ID, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private NoteCategoryEntity mCategory;

    public NoteEntity() {
        super();
    }

    public int getmID() {
        return mID;
    }

    public String getmText() {
        return mText;
    }

    public String getFormattedTeacher(Context context) {
        return mTeacher == null ? context.getString(R.string.missing_text) : mTeacher.getFormattedName(context);
    }

    public String getFormattedCategory(Context context) {
        // A category row without a name shows missing_text, just like a missing category.
        return mCategory == null || mCategory.getmName() == null ? context.getString(R.string.missing_text) : mCategory.getmName();
    }

    public String getFormattedDate(Context context) {
        // Parses the ISO text as the start of that day and prints it with pattern_date_full; text
        // it cannot parse throws instead of showing missing_text.
        return mDateText == null ? context.getString(R.string.missing_text) :
                DateTimeFormat.forPattern(context.getString(R.string.pattern_date_full)).print(DateTime.parse(mDateText));
    }

    public String getFormattedDescription(Context context) {
        return mText == null || mText.equals("") ? context.getString(R.string.missing_text) : mText;
    }

    @Override
    public void syncFieldsWithSource(AppState appState, DatabaseManager databaseManager) {
        // Keyed by this note's pupil and the server ids, so mPupil must be set first. Both links
        // are replaced on every call.
        mTeacher = RepositoryFactory.get(databaseManager, TeacherEntity.class).getByIds(appState, getmPupil(), mTeacherId);
        mCategory = RepositoryFactory.get(databaseManager, NoteCategoryEntity.class).getByIds(appState, getmPupil(), mCategoryId);
    }

    @Override
    public boolean consistencyCheck() {
        // E.g. mTeacherId 7 with no teacher found fails, while mCategoryId -1 passes with no
        // category.
        return (mTeacher != null || mTeacherId < 0) && (mCategory != null || mCategoryId < 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NoteEntity.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NoteEntity that = (NoteEntity) o;

        if (mID != that.mID) return false;
        // Date and links are ignored, so two notes with the same id and text are equal even if
        // their dates differ.
        return mText != null ? mText.equals(that.mText) : that.mText == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + mID;
    }

    @Override
    public String toString() {
        return "NoteEntity{" +
                "mID=" + mID +
                ", mTeacherId=" + mTeacherId +
                ", mCategoryId=" + mCategoryId +
                ", mText='" + mText + '\'' +
                ", mDateText='" + mDateText + '\'' +
                ", mPupil=" + mPupil +
                '}';
    }

    @Override
    public Comparable getGroupAttribute(int depth) {
        // One key at every depth, so notes of the same day group together; the key is null for a
        // dateless note.
        return mDateText;
    }

    /**
     * Newest first; notes without a date last.
     */
    @Override
    public int compareTo(NoteEntity another) {
        if (mDateText == null)
            return another == null || another.mDateText == null ? 0 : 1;
        if (another == null || another.mDateText == null)
            return -1;
        // Swapped operands give newest first, e.g. "2016-11-05" before "2016-03-01"; a null
        // argument counts as dateless.
        return another.mDateText.compareTo(mDateText);
    }
}
