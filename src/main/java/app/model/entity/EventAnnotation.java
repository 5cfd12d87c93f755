/*
 * Records an entity class; the private constructor means instances come only from the static
 * factory of.
 */
package app.model.entity;

public class EventAnnotation {

    public Class entityClass;

    private EventAnnotation(Class type) {
        this.entityClass = type;
    }

    public static EventAnnotation of(Class type) {
        return new EventAnnotation(type);
    }
}
