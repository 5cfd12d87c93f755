/*
 * ListView that pins the current section's header at the top while scrolling. It accepts only a
 * StickySectionAdapter. It keeps its own scroll and click listeners installed on the list and
 * forwards calls to listeners set from outside. It tracks the section number of the first visible
 * item and redraws that section's cached header after the children, pushed up as the next header
 * arrives. A touch that starts on the pinned header becomes a header click at that section's
 * header position.
 */
package pl.velrilia.uonetmobile.views.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SectionView extends ListView {
    private StickySectionAdapter adapter;
    /**
     * Also handed to the adapter, which reports row item clicks to it; header clicks are reported
     * from this view.
     */
    private CellListener cellListener;
    /**
     * Section number of the first visible position; it selects which cached header is pinned.
     */
    private int currentSection;
    private OnItemClickListener itemClickListener;
    private OnScrollListener scrollListener;
    /**
     * Forwards every list click to the outside listener but reports only header entries to the
     * cell listener; row item clicks reach the cell listener from the row grids.
     */
    private final OnItemClickListener internalItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
            if (cellListener != null) {
                DataPath cell = adapter.getDataPath(position);
                if (cell.getType() == DataType.HEADER) {
                    cellListener.onHeaderClick(view, cell.getHeader(), position);
                }
            }
        }
    };
    private final OnScrollListener internalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (adapter != null && totalItemCount > 0) {
                // Requires the adapter's data to have an entry at firstVisibleItem.
                currentSection = adapter.getDataPath(firstVisibleItem).getSectionNumber();
            }
        }
    };

    public SectionView(Context context) {
        super(context);
        init();
    }

    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Draws the current section's header pinned to the top, pushed up by the next header.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (adapter != null) {
            View header = adapter.getCachedHeader(currentSection);
            if (header != null) {
                // With 50-pixel headers and the next header at y=30, height is 30-50=-20, so the
                // pinned header is drawn 20 pixels higher and its bottom meets the next header.
                // Once the next header is at y=50 or lower, min keeps the pinned header at the
                // top.
                int height = 0;
                View nextHeader = adapter.getCachedHeader(currentSection + 1);
                if (nextHeader != null) {
                    height = (int) (nextHeader.getY() - nextHeader.getHeight());
                }
                canvas.save();
                // Subtracting the header's own Y moves it from its place in the list to the top of
                // this view.
                canvas.translate(0.0f, -header.getY() + Math.min(0, height));
                drawChild(canvas, header, getDrawingTime());
                canvas.restore();
                // Clears the pressed state set on touch and redraws, so the press highlight lasts
                // only one frame.
                if (isPressed() || header.isPressed()) {
                    dispatchSetSelected(false);
                    header.setPressed(false);
                    invalidate();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && adapter != null) {
            View header = adapter.getCachedHeader(currentSection);
            if (header != null) {
                int height = 0;
                View nextHeader = adapter.getCachedHeader(currentSection + 1);
                if (nextHeader != null) {
                    height = (int) (nextHeader.getY() - nextHeader.getHeight());
                }
                // Only the visible band of the pinned header counts: with a 50-pixel header pushed
                // up by 20, touches above y=30 hit it.
                if (ev.getY() < ((float) header.getHeight()) + ((float) Math.min(0, height))) {
                    int position = adapter.getSectionPosition(currentSection);
                    header.setPressed(true);
                    // Called directly, with the header position as both position and id, because
                    // the list itself never sees this touch; returning true keeps the event from
                    // the list.
                    internalItemClickListener.onItemClick(this, header, position, position);
                    invalidate();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnCellListener(CellListener listener) {
        cellListener = listener;
        if (adapter != null) {
            adapter.setCellListener(cellListener);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The internal listener installed by init goes to the list itself; any other listener is
        // stored and forwarded.
        if (internalItemClickListener == listener) {
            super.setOnItemClickListener(listener);
            return;
        }
        itemClickListener = listener;
        if (adapter != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        if (internalScrollListener == listener) {
            // Outside scroll listeners are stored and called from the internal listener, so
            // replacing them never stops section tracking.
            super.setOnScrollListener(listener);
        } else {
            scrollListener = listener;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter, null included, is rejected with IllegalArgumentException.
        if (adapter instanceof StickySectionAdapter) {
            this.adapter = (StickySectionAdapter) adapter;
            if (this.adapter.getCount() > 0) {
                currentSection = this.adapter.getDataPath(0).getSectionNumber();
            }
            // Listeners set before the adapter are handed to it here.
            setOnCellListener(cellListener);
            this.adapter.setItemClickListener(itemClickListener);
            super.setAdapter(adapter);
            return;
        }
        throw new IllegalArgumentException("Adapter is not instance of SectionAdapter");
    }

    /**
     * Registers the internal listeners through the overridden setters, which pass them on to the
     * list.
     */
    private void init() {
        currentSection = 0;
        setOnScrollListener(internalScrollListener);
        setOnItemClickListener(internalItemClickListener);
    }
}
