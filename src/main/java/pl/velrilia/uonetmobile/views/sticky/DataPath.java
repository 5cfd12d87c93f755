/*
 * One list position produced by Data: either a header carrying its section key or a row carrying
 * the items shown in that row. Each also holds the section's number, its header position and the
 * neighbouring sections' header positions, which let callers walk from header to header.
 */
package pl.velrilia.uonetmobile.views.sticky;

import java.util.ArrayList;

class DataPath<T> {
    /**
     * Not set by the constructor; StickySectionAdapter fills it on header entries with the
     * section's first item, so header views can use it.
     */
    private T item;
    private Comparable mHeader;
    /**
     * Null for headers; for rows it starts empty and is filled after construction through
     * getItems().
     */
    private ArrayList<T> mData;
    private DataType mType;
    private int mNextSectionPosition;
    private int mSectionNumber;
    private int mSectionPosition;
    private int mPreviousSectionPosition;

    DataPath(DataType type, Comparable header, ArrayList<T> data, int sectionNumber, int sectionPosition, int previousSectionPosition, int nextSectionPosition) {
        mType = type;
        mHeader = header;
        mData = data;
        mSectionNumber = sectionNumber;
        mSectionPosition = sectionPosition;
        mPreviousSectionPosition = previousSectionPosition;
        mNextSectionPosition = nextSectionPosition;
    }

    public ArrayList<T> getItems() {
        return mData;
    }

    public T getItem() {
        return item;
    }

    public Comparable getHeader() {
        return mHeader;
    }

    public int getNextSectionPosition() {
        return mNextSectionPosition;
    }

    public int getSectionNumber() {
        return mSectionNumber;
    }

    public int getSectionPosition() {
        return mSectionPosition;
    }

    public DataType getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "DataPath{mType=" + mType +
                ", mHeader=" + mHeader +
                ", mSectionNumber=" + mSectionNumber +
                ", mSectionPosition=" + mSectionPosition +
                ", mNextSectionPosition=" + mNextSectionPosition +
                ", mPreviousSectionPosition=" + mPreviousSectionPosition +
                ", mData=" + mData +
                '}';
    }

    public void setItem(T item) {
        this.item = item;
    }
}
