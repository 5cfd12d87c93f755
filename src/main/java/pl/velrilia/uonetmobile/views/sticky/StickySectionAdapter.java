/*
 * Adapter for SectionView that shows sectioned data as header entries and rows of items. Each row
 * is a GridView whose RowAdapter shows that row's items, and subclasses supply the header and item
 * views. setData builds the position layout as a Data and creates one measured header view per
 * section for pinning. getView reuses these cached views for header positions, so SectionView can
 * read where they are. When a row grid is created, the column count that fits its width is
 * measured; if it is larger than the current count, the data is rebuilt with more items per row
 * and the list is refreshed.
 */
package pl.velrilia.uonetmobile.views.sticky;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;

import timber.log.Timber;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class StickySectionAdapter<T> extends BaseAdapter {
    protected Context context;
    protected CellListener<T> cellListener;
    /**
     * Starts at 1 and only grows, in createRowGrid, when a measured grid fits more columns.
     */
    protected int columns;
    protected Data<T> data;
    /**
     * One view per section, indexed by section number; filled by buildHeaderViews and replaced in
     * getView.
     */
    protected View[] headerViews;
    protected LayoutInflater inflater;
    protected AdapterView.OnItemClickListener itemClickListener;

    /**
     * The resource id -1 is never inflated, because getView hands each item to getRowView together
     * with the row's section header.
     */
    class RowAdapter extends ArrayAdapter<T> {
        private Comparable header;

        public RowAdapter() {
            super(StickySectionAdapter.this.context, -1, new ArrayList());
        }

        public void setHeaderAndItems(Comparable header, List<T> items) {
            this.header = header;
            clear();
            // A null item list shows an empty row.
            addAll(items == null ? new LinkedList() : items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return StickySectionAdapter.this.getRowView(header, getItem(position), convertView, parent);
        }
    }

    /**
     * Stored as the grid's tag, so a recycled grid finds its RowAdapter again.
     */
    class RowHolder {
        GridView gridView;
        RowAdapter rowAdapter;

        RowHolder() {
        }
    }

    public abstract View getHeaderView(Comparable header, T item, View convertView, ViewGroup parent);

    public abstract View getRowView(Comparable header, T item, View convertView, ViewGroup parent);

    public StickySectionAdapter(Context context, HashMap<Comparable, List<T>> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.columns = 1;
        setData(data == null ? new HashMap() : data);
    }

    // Forces GridView to compute its column count for the current width via its private method.
    private int measureColumns(GridView gridView) {
        try {
            Method determineColumns = gridView.getClass().getDeclaredMethod("determineColumns", Integer.TYPE);
            determineColumns.setAccessible(true);
            determineColumns.invoke(gridView, gridView.getWidth());
            return gridView.getNumColumns();
        } catch (Exception e) {
            Timber.e(e);
            // Any failure of the reflective call is logged and falls back to one column.
            return 1;
        }
    }

    public int getSectionPosition(int section) {
        return data.getSectionPosition(section);
    }

    public View getCachedHeader(int section) {
        // Returns null for section numbers past the cached headers, for example the section after
        // the last one.
        return section < headerViews.length ? headerViews[section] : null;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and rows get different view types, so ListView only offers a grid as convertView
        // for a row.
        return data.get(position).getType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        DataPath<T> cell = data.get(position);
        switch (cell.getType()) {
            case HEADER:
                int sectionNumber = data.get(position).getSectionNumber();
                // Gives the header the first item of its section before the subclass builds the
                // view.
                attachFirstItem(cell);
                // The cached view is passed as convertView instead of the list's, so the view in
                // the list and the pinned view are the same object.
                headerViews[sectionNumber] = getHeaderView(cell.getHeader(), cell.getItem(), headerViews[sectionNumber], parent);
                view = headerViews[sectionNumber];
                break;
            default:
                RowHolder rowHolder;
                if (convertView == null) {
                    rowHolder = new RowHolder();
                    GridView gridView = createRowGrid(parent);
                    rowHolder.gridView = gridView;
                    rowHolder.rowAdapter = new RowAdapter();
                    rowHolder.gridView.setAdapter(rowHolder.rowAdapter);
                    rowHolder.gridView.setTag(rowHolder);
                } else {
                    rowHolder = (RowHolder) convertView.getTag();
                    // Requests a new layout because the reused grid is about to get a different
                    // item list.
                    rowHolder.gridView.requestLayout();
                }
                // The row's header is read from the header entry at its section position.
                rowHolder.rowAdapter.setHeaderAndItems(this.data.get(cell.getSectionPosition()).getHeader(), this.data.get(position).getItems());
                view = rowHolder.gridView;
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return DataType.values().length;
    }

    public GridView createGrid(ViewGroup parent) {
        return new GridView(context);
    }

    protected void buildHeaderViews() {
        this.headerViews = new View[0];
        if (!this.data.isEmpty()) {
            ArrayList<View> views = new ArrayList();
            // Starts at position 0, which is always a header when data is non-empty, and follows
            // each header's next-section position until no entry exists. With headers at 0 and 3
            // and a next position of 5 past the end, two views are built. The views have no parent
            // and are measured unspecified; when called from setData the entries are fresh, so
            // getItem() is still null.
            DataPath<T> cell = data.get(0);
            if (cell != null) {
                while (cell != null) {
                    View view = getHeaderView(cell.getHeader(), cell.getItem(), null, null);
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    views.add(view);
                    if (this.data.containsKey(cell.getNextSectionPosition())) {
                        cell = this.data.get(cell.getNextSectionPosition());
                    } else {
                        cell = null;
                    }
                }
                this.headerViews = (View[]) views.toArray(new View[1]);
            }
        }
    }

    public int findSectionFor(Comparable header) {
        return this.data.findSectionFor(header);
    }

    public DataPath<T> getDataPath(int position) {
        return this.data.get(position);
    }

    public void setCellListener(CellListener cellListener) {
        this.cellListener = cellListener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(HashMap<Comparable, List<T>> data) {
        int columns;
        // The column count carries over from the previous data, so replacing the data keeps the
        // measured column count.
        if (this.data == null) {
            columns = this.columns;
        } else {
            columns = this.data.getColumns();
        }
        this.data = new Data(columns, data);
        buildHeaderViews();
    }

    public void attachFirstItem(DataPath<T> header) {
        // Linear scan for the first row entry of the same section; a section without rows leaves
        // the item unchanged.
        for (int i = 0; i < this.data.size(); i++) {
            if (header.getSectionPosition() == this.data.get(i).getSectionPosition() && this.data.get(i).getType() == DataType.ROW) {
                header.setItem(this.data.get(i).getItems().get(0));
                return;
            }
        }
    }

    public GridView createRowGrid(ViewGroup parent) {
        GridView gridView = createGrid(parent);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                if (cellListener != null) {
                    // Here position is the item's index within this row's grid, not its list
                    // position.
                    cellListener.onRowClick(view, (T) parent.getAdapter().getItem(position), position);
                }
            }
        });
        // Lays the new grid out over the parent's bounds so measureColumns sees a real width.
        gridView.layout(parent.getLeft() + gridView.getPaddingLeft(), parent.getTop() + gridView.getPaddingTop(), parent.getRight() - gridView.getPaddingRight(), parent.getBottom() - gridView.getPaddingBottom());
        int newColumns = measureColumns(gridView);
        if (this.columns < newColumns) {
            this.columns = newColumns;
            // Rebuilding changes the positions and the row count, so notifyDataSetChanged makes
            // the list query everything again; the grid returned here is still used for the
            // current call.
            this.data.rebuild(this.columns);
            notifyDataSetChanged();
        }
        return gridView;
    }
}
