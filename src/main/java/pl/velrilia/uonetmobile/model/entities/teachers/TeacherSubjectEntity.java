package pl.velrilia.uonetmobile.model.entities.teachers;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A teacher of one of the pupil's subjects.
 */
@DatabaseTable(tableName = "TeacherSubjects")
public class TeacherSubjectEntity extends TeacherRelationEntity {

    /**
     * The role stays empty unless the answer carries one.
     */
    public TeacherSubjectEntity() {
        super();
    }
}
