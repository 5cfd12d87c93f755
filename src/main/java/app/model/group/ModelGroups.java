/*
 * Groups model lists by an attribute and sorts lists by the models' natural order. source, which
 * syncAndSort reads, stays null until a subclass sets it.
 */
package app.model.group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.data.database.DatabaseManager;
import pl.velrilia.uonetmobile.auxilary.collections.AppState;
import pl.velrilia.uonetmobile.model.entities.IModel;

public class ModelGroups {

    protected DatabaseManager source;

    /**
     * Each item lands under the key getGroupAttribute(groupIndex) returns: keys A, B, A give {A:
     * [first, third], B: [second]}, each list then sorted. HashMap keeps no key order and allows
     * one null key; an empty list gives an empty map.
     */
    public <T extends IModel<T>> HashMap<Comparable, List<T>> groupByAttribute(List<T> list, int groupIndex) {
        HashMap<Comparable, List<T>> groups = new HashMap<>();

        for (T modelObj : list) {
            Comparable key = modelObj.getGroupAttribute(groupIndex);

            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<>());
            }
            groups.get(key).add(modelObj);
        }

        for (List value : groups.values()) {
            Collections.sort(value);
        }

        return groups;
    }

    public <T extends IModel<T>> HashMap<Comparable, List<T>> groupByAttribute(List<T> list) {
        // Groups by attribute index 0.
        return groupByAttribute(list, 0);
    }

    @Deprecated
    public <T extends IModel<T>> List<T> syncAndSort(AppState appState, List<T> list) {
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            T o = it.next();
            // Syncs each item in place against source, which must be set first.
            o.syncFieldsWithSource(appState, source);
        }
        // Sorts and returns the same list passed in, not a copy.
        Collections.sort(list);
        return list;
    }
}
