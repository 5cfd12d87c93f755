/*
 * Adds the average, proposed and final grade lists of a summary answer to the class-keyed map
 * built by SimpleResponse.getData.
 */
package pl.velrilia.uonetmobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.AverageGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.EndGradeEntity;
import pl.velrilia.uonetmobile.model.entities.grades.impl.ProposedGradeEntity;

/**
 * Answer with the pupil's summary grades: averages, proposed and final grades.
 */
public class GradeSummaryResponse extends SimpleResponse {

    @SerializedName("AverageGrades")
    private ArrayList<AverageGradeEntity> mAverageGrades;

    @SerializedName("ProposedGrades")
    private ArrayList<ProposedGradeEntity> mProposedGrades;

    @SerializedName("EndGrades")
    private ArrayList<EndGradeEntity> mEndGrades;

    @Override
    public HashMap<Class, ArrayList<? extends BaseEntity>> getData() {
        // Inherited lists come first. Each summary list joins under its own entity class only when
        // its key was present, so an answer holding only summary keys yields at most these three
        // entries.
        HashMap<Class, ArrayList<? extends BaseEntity>> data = super.getData();
        put(data, AverageGradeEntity.class, mAverageGrades);
        put(data, ProposedGradeEntity.class, mProposedGrades);
        put(data, EndGradeEntity.class, mEndGrades);
        return data;
    }
}
