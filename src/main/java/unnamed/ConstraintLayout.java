package unnamed;

import java.util.Hashtable;

/**
 * A layout that keeps a constraint for each child, such as its region.
 */
public abstract class ConstraintLayout extends ContainerLayout {
    /**
     * Keyed by child widget.
     */
    private Hashtable constraints = new Hashtable();

    public void addComponent(Object constraint, Widget component, LayoutContainer parent) {
        // A null constraint is not stored, so the child counts as having none.
        if (constraint != null) constraints.put(component, constraint);
    }

    public void removeComponent(Widget component) {
        constraints.remove(component);
    }

    public Object getConstraint(Widget component) {
        return constraints.get(component);
    }
}
