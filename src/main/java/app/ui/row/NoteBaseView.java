/*
 * Shows one note in a row: bindNote fills in the teacher, category and note text. It returns early
 * while its view fields are still null, that is, until a subclass has bound them after inflation.
 */
package app.ui.row;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.velrilia.uonetmobile.model.entities.data.NoteEntity;

public class NoteBaseView extends RelativeLayout {

    protected Context context;

    protected TextView teacherText;

    protected TextView categoryText;

    protected TextView noteText;

    public NoteBaseView(Context context) {
        super(context);
        this.context = context;
    }

    public void bindNote(NoteEntity note) {
        // Views are not bound yet
        if (teacherText == null)
            return;

        teacherText.setText(note.getFormattedTeacher(context));
        categoryText.setText(note.getFormattedCategory(context));
        noteText.setText(note.getmText());
        // An empty or null note uses GONE rather than INVISIBLE, so it takes no space in the row.
        noteText.setVisibility("".equals(note.getmText()) || note.getmText() == null ? View.GONE : View.VISIBLE);
    }
}
