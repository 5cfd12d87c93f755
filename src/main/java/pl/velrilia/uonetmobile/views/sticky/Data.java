/*
 * Lays out sectioned data as a flat list. rebuild sorts the section headers, gives each header one
 * position and packs its items into rows of up to columns items each, storing one DataPath per
 * position in this map. Side maps record the header position for each section number, and the
 * header position and row position for each item. Callers rebuild with a new column count when
 * more columns fit.
 */
package pl.velrilia.uonetmobile.views.sticky;

import android.util.SparseIntArray;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Maps list positions to header and row entries; each row holds up to {@code columns} items.
 */
public class Data<T> extends HashMap<Integer, DataPath<T>> {
    private int columns;
    private HashMap<T, Integer> itemPositions;
    private HashMap<T, Integer> itemSections;
    private HashMap<Comparable, List<T>> sections;
    private SparseIntArray sectionPositions;

    /**
     * With null sections nothing is allocated and no positions are built.
     */
    public Data(int columns, HashMap<Comparable, List<T>> sections) {
        this.sections = sections;
        if (this.sections != null) {
            this.sectionPositions = new SparseIntArray();
            this.itemSections = new HashMap<>();
            this.itemPositions = new HashMap<>();
            rebuild(columns);
        }
    }

    public void rebuild(int columns) {
        // Counts below 1 are treated as 1.
        this.columns = columns >= 1 ? columns : 1;
        this.sectionPositions.clear();
        this.itemSections.clear();
        this.itemPositions.clear();
        clear();
        Comparable[] sectionHeaders = this.sections.keySet().toArray(new Comparable[this.sections.keySet().size()]);
        // Headers must be mutually Comparable; their sorted order fixes the section numbers and
        // positions.
        Arrays.sort(sectionHeaders);
        int sectionPosition = 0;
        int previousSectionStart = 0;
        for (int sectionNumber = 0; sectionNumber < sectionHeaders.length; sectionNumber++) {
            Collection<T> sectionData = this.sections.get(sectionHeaders[sectionNumber]);
            int dataPosition = sectionPosition + 1;
            // With 2 columns and sections A=[a1,a2,a3], B=[b1]: A's header is at 0, its rows are
            // at 1 (a1,a2) and 2 (a3), and its next section is at 1+ceil(3/2)=3. B's header is at
            // 3, its row at 4, and its next at 5. An empty section's header points straight at the
            // next header.
            int nextSectionPosition = dataPosition + (sectionData.size() == 0 ? 0 : (int) Math.ceil((double) sectionData.size() / this.columns));
            Iterator<T> iterator = sectionData.iterator();
            put(sectionPosition, new DataPath(DataType.HEADER, sectionHeaders[sectionNumber], null, sectionNumber, sectionPosition, previousSectionStart, nextSectionPosition));
            this.sectionPositions.put(sectionNumber, sectionPosition);
            int column = 0;
            while (iterator.hasNext()) {
                if (column == 0) {
                    put(dataPosition, new DataPath(DataType.ROW, null, new ArrayList(), sectionNumber, sectionPosition, previousSectionStart, nextSectionPosition));
                }
                T object = iterator.next();
                get(dataPosition).getItems().add(object);
                // column wraps to 0 after the last slot, which closes the current row and moves
                // dataPosition on.
                column = (column + 1) % this.columns;
                // An item that appears more than once keeps the positions of its last occurrence.
                this.itemSections.put(object, sectionPosition);
                this.itemPositions.put(object, dataPosition);
                if (column == 0) {
                    dataPosition++;
                }
            }
            // A partly filled last row still takes a position.
            if (column != 0) {
                dataPosition++;
            }
            previousSectionStart = sectionPosition;
            sectionPosition = dataPosition;
        }
    }

    /**
     * An unknown section number gives 0, the SparseIntArray default.
     */
    public int getSectionPosition(int sectionNumber) {
        return this.sectionPositions.get(sectionNumber);
    }

    /**
     * Returns the item's header position, not its section number, or 0 for an unknown item.
     */
    public int getItemSection(T object) {
        return this.itemSections.containsKey(object) ? this.itemSections.get(object) : 0;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getItemPosition(T object) {
        return this.itemPositions.containsKey(object) ? this.itemPositions.get(object) : 0;
    }

    /**
     * Scans positions in ascending order and returns the first header that sorts at or after the
     * given header; row entries have no header and are skipped. Returns 0 when every header sorts
     * before it.
     */
    public int findSectionFor(Comparable header) {
        List<Integer> keys = Lists.newArrayList(keySet());
        Collections.sort(keys);
        for (Integer key : keys) {
            Comparable sectionHeader = get(key).getHeader();
            if (sectionHeader != null && header.compareTo(sectionHeader) <= 0) {
                return key;
            }
        }
        return 0;
    }
}
