package pl.velrilia.uonetmobile.model.entities.teachers;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A school function of a teacher towards the pupil, e.g. the form teacher.
 */
@DatabaseTable(tableName = "TeacherSchools")
public class TeacherSchoolEntity extends TeacherRelationEntity {

    public TeacherSchoolEntity() {
        super();
    }

    /**
     * Sets the role, e.g. the form teacher function, instead of the empty default.
     */
    public TeacherSchoolEntity(String role) {
        super();
        this.mRole = role;
    }
}
