package app.view;

import android.view.View;

public interface ViewFinder {
    <Q extends View> Q findView(int id);
}
