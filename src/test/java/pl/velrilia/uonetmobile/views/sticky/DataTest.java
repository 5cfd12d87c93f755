/*
 * Checks how Data lays out a map of sections (one empty, one of five items, one of one item) as
 * header rows and item rows, and how it finds rows and sections by item or key. Each test builds
 * fresh data through the shared helper.
 */
package pl.velrilia.uonetmobile.views.sticky;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static Data<String> data(int columns) {
        // HashMap keeps no order, so the a, b, c order that the assertions expect must come from
        // Data itself.
        HashMap<Comparable, List<String>> sections = new HashMap<>();
        sections.put("b", Arrays.asList("b1", "b2", "b3", "b4", "b5"));
        sections.put("a", Collections.<String>emptyList());
        sections.put("c", Collections.singletonList("c1"));
        return new Data<>(columns, sections);
    }

    @Test
    public void laysSectionsOutInSortedOrderWithRowsOfColumns() {
        Data<String> data = data(2);
        // a: header 0, no rows; b: header 1, rows 2..4 (5 items in 2 columns); c: header 5, row 6
        assertEquals(7, data.size());
        assertEquals(DataType.HEADER, data.get(0).getType());
        assertEquals("a", data.get(0).getHeader());
        assertEquals("b", data.get(1).getHeader());
        assertEquals(Arrays.asList("b1", "b2"), data.get(2).getItems());
        assertEquals(Collections.singletonList("b5"), data.get(4).getItems());
        assertEquals(5, data.get(2).getNextSectionPosition());
        assertEquals("c", data.get(5).getHeader());
        assertEquals(1, data.getSectionPosition(1));
        assertEquals(5, data.getSectionPosition(2));
    }

    @Test
    public void findsItemRowSectionAndHeader() {
        Data<String> data = data(2);
        assertEquals(3, data.getItemPosition("b4"));
        assertEquals(1, data.getItemSection("b4"));
        assertEquals(6, data.getItemPosition("c1"));
        assertEquals(0, data.getItemPosition("unknown"));
        // 5 is the header row of c, the first key that sorts after "bb". "z" sorts after every
        // key, and the test expects 0 for it.
        assertEquals(5, data.findSectionFor("bb"));
        assertEquals(0, data.findSectionFor("z"));
    }

    @Test
    public void clampsColumnsBelowOne() {
        Data<String> data = data(0);
        assertEquals(1, data.getColumns());
        // With one column, each item of b takes its own row, so b1 to b5 fill rows 2 to 6.
        assertEquals(6, data.getItemPosition("b5"));
    }
}
