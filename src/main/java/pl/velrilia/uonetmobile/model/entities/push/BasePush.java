package pl.velrilia.uonetmobile.model.entities.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "data" part of a push message; its type tells a data-change (CDC) push from others.
 */
public class BasePush implements Serializable {

    /**
     * Value of the "Typ" key that marks a data-change push.
     */
    public static final String TYPE_CDC = "CDC";

    public static class Columns {
        public static final String TYPE = "Typ";
    }

    @SerializedName(Columns.TYPE)
    protected String mType;

    /**
     * Exact, case-sensitive match. A push with no type is never CDC.
     */
    public boolean isCDC() {
        return TYPE_CDC.equals(mType);
    }

    @Override
    public String toString() {
        return "BasePush{" +
                "mType='" + mType + '\'' +
                '}';
    }
}
