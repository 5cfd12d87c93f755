/*
 * Wraps the single entity of type T that Gson reads from the "Data" key, null if that key is
 * missing.
 */
package pl.velrilia.uonetmobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of a single-entity request.
 */
public class ByIdResponse<T> implements Serializable {

    @SerializedName("Data")
    private T mData;

    public T getmData() {
        return mData;
    }
}
