/*
 * Adds the homework and mail attachment lists to the class-keyed map built by
 * SimpleResponse.getData.
 */
package pl.velrilia.uonetmobile.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velrilia.uonetmobile.model.entities.BaseEntity;
import pl.velrilia.uonetmobile.model.entities.data.HomeworkAttachmentEntity;
import pl.velrilia.uonetmobile.model.entities.mail.MailAttachmentEntity;

/**
 * Answer of the data API with the attachments of type T (homework or mail attachments).
 */
public class DataResponse<T extends BaseEntity> extends SimpleResponse {

    @SerializedName("HomeworkAttachment")
    private ArrayList<HomeworkAttachmentEntity> mHomeworkAttachments;

    @SerializedName("MailAttachment")
    private ArrayList<MailAttachmentEntity> mMailAttachments;

    @Override
    public HashMap<Class, ArrayList<? extends BaseEntity>> getData() {
        // Starts from the base map so the inherited lists stay in it. put skips either attachment
        // list when its key was missing, and each list goes under its own class, so nothing is
        // overwritten.
        HashMap<Class, ArrayList<? extends BaseEntity>> data = super.getData();
        put(data, HomeworkAttachmentEntity.class, mHomeworkAttachments);
        put(data, MailAttachmentEntity.class, mMailAttachments);
        return data;
    }
}
