package app.model.entity;

public class EventAnnotation {

    public Class type;

    private EventAnnotation(Class type) {
        this.type = type;
    }

    /**
     * Each call creates a new instance.
     */
    public static EventAnnotation of(Class type) {
        return new EventAnnotation(type);
    }
}
