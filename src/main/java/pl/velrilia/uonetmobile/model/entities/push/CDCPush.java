/*
 * Holds the payload of a data-change push as Gson reads it from the keys named in Columns, on top
 * of the type kept by BasePush. It is read-only after parsing: it has only getters, and no field
 * is checked or converted here.
 */
package pl.velrilia.uonetmobile.model.entities.push;

import com.google.gson.annotations.SerializedName;

/**
 * A data-change push: which table changed (see CDCPushEnum.fromTable), for which pupil (or every
 * pupil of a login when the pupil id is 0), the changed row's id and the day it concerns (ISO date).
 */
public class CDCPush extends BasePush {

    public static class Columns {
        public static final String PUPIL_ID = "IdUczen";
        public static final String UNIT_ID = "IdJednostkaSprawozdawcza";
        public static final String LOGIN_ID = "UzytkownikLoginId";
        public static final String TABLE = "Tabela";
        public static final String ENTITY_ID = "IdEncja";
        public static final String DAY = "Dzien";
    }

    /**
     * A missing key leaves 0, the same value that stands for every pupil of the login.
     */
    @SerializedName(Columns.PUPIL_ID)
    private int mPupilId;

    @SerializedName(Columns.UNIT_ID)
    private int mUnitId;

    @SerializedName(Columns.LOGIN_ID)
    private int mLoginId;

    /**
     * Raw table name, null if the key is missing.
     */
    @SerializedName(Columns.TABLE)
    private String mTable;

    @SerializedName(Columns.ENTITY_ID)
    private int mEntityId;

    /**
     * Kept as text, not parsed into a date; null if the key is missing.
     */
    @SerializedName(Columns.DAY)
    private String mDay;

    public int getmPupilId() {
        return mPupilId;
    }

    public int getmUnitId() {
        return mUnitId;
    }

    public int getmLoginId() {
        return mLoginId;
    }

    public String getmTable() {
        return mTable;
    }

    public int getmEntityId() {
        return mEntityId;
    }

    public String getmDay() {
        return mDay;
    }

    @Override
    public String toString() {
        // Lists every field but the inherited type.
        return "CDCPush{" +
                "mPupilId=" + mPupilId +
                ", mUnitId=" + mUnitId +
                ", mLoginId=" + mLoginId +
                ", mTable='" + mTable + '\'' +
                ", mEntityId=" + mEntityId +
                ", mDay='" + mDay + '\'' +
                '}';
    }
}
