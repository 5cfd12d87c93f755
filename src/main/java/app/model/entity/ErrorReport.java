/*
 * Holds a report name set at construction; index is never assigned here, so getIndex returns 0.
 */
package app.model.entity;

public class ErrorReport {
    private int index;
    private String name;

    public ErrorReport(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public int getIndex() {
        return index;
    }
}
