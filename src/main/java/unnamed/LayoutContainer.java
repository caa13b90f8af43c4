package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Component container with layout management support.
 */

public class LayoutContainer extends Widget {
	private ContainerLayout layout;

	/**
	 * Children in insertion order: later entries paint over earlier ones and win hit tests in
	 * getComponentAt.
	 */
	private Vector children = new Vector();

	/**
	 * True means a layout pass is pending; validateLayout clears it when it lays out.
	 */
	private boolean valid = true;

	private boolean scrollableX;

	private boolean scrollableY;

	private Vector deferredTasks;

	private int scrollStep = 20;

	public LayoutContainer(ContainerLayout layoutManager) {
		this.setUiId("Container");
		layout = layoutManager;
		this.setFocusable(false);
		this.setContainerDefault(StyleManager.getInstance().getTheme().getContainerDefault());
	}

	public LayoutContainer() {
		this(new RowLayout());
	}

	public void setLayout(ContainerLayout layoutManager) {
		layout = layoutManager;
	}

	/**
	 * Sets whether this container needs a new layout. When set, the child
	 * containers are marked as well.
	 */
	protected final void setValid(boolean _valid) {
		super.setValid(_valid);
		valid = _valid;
		// Only a pending-layout mark spreads to nested containers; clearing it leaves them as they
		// are. The form is told of the change either way.
		if (valid) {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				Widget component = (Widget) children
						.elementAt(i);
				if (component instanceof LayoutContainer) {
					LayoutContainer container = (LayoutContainer) component;
					container.setValid(_valid);
				}
			}
		}
		Screen form = this.getForm();
		if (form != null) {
			form.structureChanged();
		}
	}

	/**
	 * A container reports its current size unless it or a scrolling ancestor scrolls in that
	 * direction; then the larger of current and preferred size is used.
	 */
	public final int getPreferredWidth() {
		/*
		 * A container that scrolls horizontally, or whose scrolling ancestor
		 * scrolls horizontally, reports at least its preferred width.
		 * Otherwise its current width is used, or the preferred width while
		 * it has no width yet.
		 */

		if (this.isScrollableX()) {
			return Math.max(this.getWidth(), this.getPreferredSize().getWidth());
		} else {
			// Check if there are scrolling containers in the parent chain
			LayoutContainer ancestor = this.findScrollingAncestor();
			if (ancestor != null && ancestor.isScrollableX()) {
				// There were scrollable parents, so return maximum width
				return Math.max(this.getWidth(), this.getPreferredSize().getWidth());
			}
		}

		int size = this.getWidth();
		// A width of 0 or less means no layout has happened yet.
		if (size <= 0)
			return this.getPreferredSize().getWidth();
		else
			return size;
	}

	public final int getPreferredHeight() {
		if (this.isScrollableY()) {
			return Math.max(this.getHeight(), this.getPreferredSize().getHeight());
		} else {
			// Check if there are scrolling containers in the parent chain
			LayoutContainer ancestor = this.findScrollingAncestor();
			if (ancestor != null && ancestor.isScrollableY()) {
				// There were scrollable parents, so return maximum height
				return Math.max(this.getHeight(), this.getPreferredSize().getHeight());
			}
		}

		int size = this.getHeight();
		// A height of 0 or 1 counts as not yet laid out, so the preferred height is used.
		if (size <= 1)
			return this.getPreferredSize().getHeight();
		else
			return size;
	}

	/**
	 * Finds the first scrolling ancestor of this container.
	 */
	private LayoutContainer findScrollingAncestor() {
		// Starts at the parent, so this container's own flags are not consulted. The nearest
		// scrollable ancestor decides, even if it scrolls only in the other direction.
		LayoutContainer ancestor = this.getParent();
		while (ancestor != null) {
			if (ancestor.isScrollable()) {
				return ancestor;
			}
			ancestor = ancestor.getParent();
		}
		return null;
	}

	public void addComponent(Widget component) {
		// The layout manager sees the component before it becomes a child.
		layout.addComponent(null, component, this);
		insertChild(children.size(), component);
	}

	public void addPanel(Object constraints, Widget component) {
		layout.addComponent(constraints, component, this);
		insertChild(children.size(), component);
	}

	private void insertChild(int index, Widget component) {
		// A component has only one parent and must leave its old container first. For this reason
		// replaceChild clears the parent before inserting.
		if (component.getParent() != null) {
			throw new IllegalArgumentException(
					"Component is already contained in Container: "
							+ component.getParent());
		}

		if (component instanceof Screen) {
			throw new IllegalArgumentException(
					"A form cannot be added to a container");
		}

		// The parent is set before onShow, so the child is attached when it is notified.
		component.setParent(this);
		children.insertElementAt(component, index);
		setValid(true);
		if (isShown()) {
			component.onShow();
		}

		Screen form = this.getForm();
		if (form != null) {
			form.structureChanged();
		}
	}

	/**
	 * True only when the component's parent chain reaches this container before a form or null. A
	 * direct child counts.
	 */
	private boolean isInHierarchy(Widget component) {
		LayoutContainer parent = component.getParent();
		if (parent != null && !(parent instanceof Screen)) {
			if (parent != this) {
				if (!isInHierarchy(parent)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Depth first in child order: a non-focusable container is searched before its later siblings.
	 */
	private boolean focusFirstFocusable() {
		for (int i = 0; i < this.getComponentCount(); i++) {
			Widget tempComponent = this.getComponent(i);
			if (tempComponent.isFocusable()) {
				tempComponent.requestFocus();
				return true;
			} else if (tempComponent instanceof LayoutContainer) {
				if (((LayoutContainer)tempComponent).focusFirstFocusable()) {
					return true;
				}
			}
		}
		return false;
	}

	final void replaceChild(Widget originalComponent,
			Widget newComponent) {
		boolean focused = false;

		// Remember the original component index and whether the focus was at
		// the original component
		int originalIndex = children.indexOf(originalComponent);
		if (originalComponent.getForm() != null) {
			Widget focusedComponent = originalComponent.getForm().getFocused();
			focused = (focusedComponent == originalComponent);
			/*
			 * The original component might be focused if it is a container,
			 * where the component itself is not focused, but one of its
			 * children.
			 */
			if (!focused
					&& originalComponent instanceof LayoutContainer
					&& focusedComponent != null
					&& (((LayoutContainer) originalComponent)
							.isInHierarchy(focusedComponent))) {
				focused = true;
			}
		}

		if (layout instanceof ConstraintLayout) {
			/*
			 * If the layout manager supports constraints, preserve the
			 * constraints when replacing.
			 */
			Object constraints = layout.getConstraint(originalComponent);
			// The constraint is read before detaching because detachChild removes the component
			// from the layout. Without ConstraintLayout, the new component is not passed to
			// layout.addComponent.
			detachChild(originalComponent);
			layout.addComponent(constraints, newComponent, this);
		} else {
			detachChild(originalComponent);
		}

		// Clears any parent so that insertChild does not reject the component.
		newComponent.setParent(null);

		/*
		 * The original component may not have been among the children; the
		 * new component is then inserted first.
		 */
		if (originalIndex < 0) {
			originalIndex = 0;
		}
		this.insertChild(originalIndex, newComponent);

		// Focus follows the replacement, either directly or to its first focusable descendant.
		// With neither, focus stays cleared from the detach.
		if (focused) {
			if (newComponent.isFocusable()) {
				newComponent.requestFocus();
			} else if (newComponent instanceof LayoutContainer) {
				/*
				 * If the new component is a container, focus to the first
				 * focusable child of it.
				 */
				LayoutContainer container = (LayoutContainer) newComponent;
				container.focusFirstFocusable();
			}
		}
	}

	void onShow() {

		// The container's own show runs once, but children are notified on every call.
		if (!isShown()) {
			super.onShow();
		}
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Widget component = (Widget) children
					.elementAt(i);
			component.onShow();
		}

	}

	public void removeComponent(Widget component) {
		detachChild(component);
	}

	private void detachChild(Widget component) {
		// Looked up while the component still has its parent; the parent link is cleared below.
		Screen f = component.getForm();

		layout.removeComponent(component);

		component.onHide();
		children.removeElement(component);
		component.setParent(null);
		component.setValid(true);
		if (f != null) {
			// Focus is dropped when it is on the removed component or anywhere inside it.
			if (f.getFocused() == component
					|| component instanceof LayoutContainer
					&& ((LayoutContainer) component)
							.containsComponent(f.getFocused())) {
				f.setFocused(null);
			}
			f.structureChanged();

			if (component.isRegisteredWithForm()) {
				f.unregister((FormRegistrant) component);
			}
		}
		setValid(true);
	}

	final void onHide() {
		super.onHide();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Widget component = (Widget) children
					.elementAt(i);
			component.onHide();
		}

		/*
		 * Cancel and clear any deferred tasks
		 */
		if (deferredTasks != null) {

			// Pending tasks are cancelled on hide and the list is dropped. Afterwards,
			// setDeferredTasks has to supply a new one.
			int sz = deferredTasks.size();
			for (int i = 0; i < sz; i++) {
				java.util.TimerTask task = (java.util.TimerTask) deferredTasks
						.elementAt(i);
				task.cancel();
			}
			deferredTasks.removeAllElements();
			deferredTasks = null;
		}

	}

	/**
	 * Causes this container to lay out its components. Typically used after
	 * the container's layout constraints or other containment characteristics
	 * have changed and you want to cause the container to re-compute the
	 * layout.
	 */
	public final void refresh() {
		setValid(true);
		Screen form = this.getForm();
		// With a form, the whole form is laid out and repainted, not only this container.
		if (form != null) {
			form.validateLayout();
			form.repaint();
		} else {
			validateLayout();
			repaint();
		}
	}

	public void paint(Graphics g) {
		validateLayout();
		// Children paint in this container's coordinates; the translation is undone after them.
		g.translate(this.getX(),
				this.getY());
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Widget component = (Widget) children
					.elementAt(i);
			component.paintComponent(g, false);
		}
		g.translate(-this.getX(),
				-this.getY());
	}

	public final void validateLayout() {
		// The flag is cleared before laying out, so a call made during the layout pass returns at
		// once.
		if (valid) {
			valid = false;
			validateChildren();
		}
	}

	final void validateChildren() {
		// Lays out nested containers whatever their own flag, then calls validate on this
		// container last, after all children.
		layout.layoutContainer(this);
		int size = this.getComponentCount();
		for (int i = 0; i < size; i++) {
			Widget tempComponent = this.getComponent(i);
			if (tempComponent instanceof LayoutContainer) {
				((LayoutContainer) tempComponent).validateChildren();
			} else {
				tempComponent.validate();
			}
		}

		// validate the container itself
		validate();
	}

	public final int getComponentCount() {
		return children.size();
	}

	public final Widget getComponent(int index) {
		return (Widget) children.elementAt(index);
	}

	public final boolean containsComponent(Widget component) {
		int size = this.getComponentCount();
		for (int i = 0; i < size; i++) {
			Widget tempComponent = this.getComponent(i);
			// Searches the whole subtree depth first, comparing with equals.
			if (tempComponent.equals(component)) {
				return true;
			} else if (tempComponent instanceof LayoutContainer) {
				if (((LayoutContainer) tempComponent)
						.containsComponent(component)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scrolls the Container to display the given component.
	 * 
	 * @param component
	 */
	protected void scrollToComponent(Widget component) {
		if (this.isScrollable() && component != null) {
			// Scroll the child component into view
			Bounds box = component.getSelectedRect();
			if (component.getParent() != null) {
				Screen form = this.getForm();
				if (form != null) {
					// Identity comparison: this applies only when the selected rect is the
					// component's own bounds object. The box runs from the container origin to the
					// component's far edge, each side capped at the view size. For example, x=10,
					// width 300 and view width 240 give a box width of 250.
					if (form.getFocusIndex(component) == 0
							&& box == component.getBounds()) {
						/*
						 * For the first focusable component of the form, the
						 * area from the container's origin up to the component
						 * is shown.
						 */
						box = new Bounds(0, 0, 
								component.getX()
										+ Math.min(component.getWidth(), this.getWidth()), 
								component.getY()
										+ Math.min(component.getHeight(), this.getHeight()));
						this.scrollRectToVisible(box, this);
						return;
					}
				}
			}
			// Width and height are capped at this container's size.
			this.scrollRectToVisible(box.getX(), box.getY(), Math
					.min(box.getSize().getWidth(), this.getWidth()), Math
					.min(box.getSize().getHeight(), this.getHeight()), component);
		}
	}

	boolean handleArrowMove(int direction, Widget component) {
		if (this.isScrollable()) {
			int scrollX = this.getScrollX();
			int scrollY = this.getScrollY();
			int dimX = this.getWidth();
			int dimY = this.getHeight();

			Widget focused = null;
			Screen form;
			if ((form = this.getForm()) != null) {
				focused = form.getFocused();
			}
			int index = form.getFocusIndex(focused);

			// Scroll the component
			boolean atFirst = false;
			boolean focusedIsBigger = false;
			boolean atEdge = false;
			// Directions: 1 up, 2 left, 5 right, 6 down; other values leave the offsets unchanged.
			// Each move shifts the offset by scrollStep, e.g. scrollY 100 moving up becomes 80.
			switch (direction) {
			case Canvas.UP:
				scrollY = this.getScrollY()
						- scrollStep;
				atFirst = index == 0;
				focusedIsBigger = (focused != null && focused.getSelectedRect().getSize()
						.getHeight() > this.getHeight());
				atEdge = (scrollY < 0);
				break;
			case Canvas.LEFT:
				scrollX = this.getScrollX()
						- scrollStep;
				atFirst = index == 0;
				focusedIsBigger = (focused != null && focused.getSelectedRect().getSize()
						.getWidth() > this.getWidth());
				atEdge = (scrollX < 0);
				break;
			case Canvas.RIGHT:
				scrollX = this.getScrollX()
						+ scrollStep;
				atFirst = (index == (form.getFocusCount()) - 1);
				focusedIsBigger = (focused != null && focused.getSelectedRect().getSize()
						.getWidth() > this.getWidth());
				atEdge = (scrollX > this.getScrollDimension().getWidth()
						- this.getWidth());
				break;
			case Canvas.DOWN:
				scrollY = this.getScrollY()
						+ scrollStep;
				atFirst = (index == (form.getFocusCount()) - 1);
				focusedIsBigger = (focused != null && focused.getSelectedRect().getSize()
						.getHeight() > this.getHeight());
				// atEdge: the stepped offset passes 0 or the scroll extent minus the view. For
				// example, with scroll height 500 and view 200, moving down past 300.
				atEdge = (scrollY > this.getScrollDimension().getHeight()
						- this.getHeight());
				break;
			}

			if (component == null) {
				// No child components to show, scroll without limits
				this.scrollRectToVisible(scrollX, scrollY, dimX, dimY, this);
				return false;
			} else {
				// Try scrolling the focused element into view if this is either
				// the first or the last component, or it is larger than the
				// view.
				boolean componentInView = Bounds.intersects(component.getAbsoluteX(),
						component.getAbsoluteY(), component.getWidth(),
						component.getHeight(), this.getAbsoluteX() + scrollX, this
								.getAbsoluteY()
								+ scrollY, dimX, dimY);
				if (componentInView && !focusedIsBigger && !atFirst) {
					// There is a component at the border that can be safely
					// scrolled into view.
					this.scrollToComponent(component);
					return true;
				} else {
					if (!atEdge) {
						// Scroll without limits
						this.scrollRectToVisible(scrollX, scrollY, dimX, dimY,
								this);
						// Report whether the focused component has left the
						// view
						if (componentInView
								&& !Bounds
										.intersects(focused.getAbsoluteX(),
												focused.getAbsoluteY(),
												focused.getWidth(),
												focused.getHeight(),
												this.getAbsoluteX() + scrollX, this
														.getAbsoluteY()
														+ scrollY,
												dimX, dimY)) {
							return true;
						} else {
							return false;
						}
					} else {
						// Scroll the border component into view
						this.scrollToComponent(component);
						return true;
					}
				}
			}
		} else {
			// Not scrollable, let this component handle the arrow movement
			return true;
		}
	}

	public final Widget getComponentAt(int x, int y) {
		int size = children.size();
		Widget returnable = null;
		// Walks from the last child, so the topmost child wins. A focusable hit is returned at
		// once and a non-focusable container is searched further. This container is returned when
		// no child matches.
		for (int i = size - 1; i >= 0; i--) {
			Widget component = (Widget) children
					.elementAt(i);
			if (component.containsPoint(x, y)) {
				returnable = component;
				if (component.isFocusable()) {
					return returnable;
				}

				if (component instanceof LayoutContainer) {
					returnable = ((LayoutContainer) component).getComponentAt(x,
							y);
				}
				return returnable;
			}
		}
		if (this.containsPoint(x, y)) {
			returnable = this;
			return returnable;
		} else {
			return null;
		}
	}

	public void handlePointerPress(int x[], int y[]) {
		// Only the first pointer is used. Focus is not moved while a drag is active, but the press
		// still reaches pointerPressed.
		if (!this.isDragActive()) {
			Widget tempComponent = getComponentAt(x[0], y[0]);
			if (tempComponent != null) {
				if (tempComponent.isFocusable()) {
					tempComponent.requestFocus();
				}
			}
		}

		super.onPointerPressed(x[0], y[0]);
	}

	public void handlePointerDrag(int x, int y) {
		// Reset the scrolling state before delegating the drag
		this.stopScrolling();
		this.setScrollingActive(false);

		// Delegate the event handling to the component at (x, y), if any
		Widget component = this.getComponentAt(x, y);

		if (component == this) {
			super.handlePointerDrag(x, y);
		} else if (component != null) {
			component.handlePointerDrag(x, y);
		}
	}

	/**
	 * Computes the layout state of this container with its layout manager.
	 * 
	 * @return the new instance
	 */
	protected Dimension createLayoutState() {
		return layout.getPreferredSize(this);
	}

	protected String describeState() {
		String clsName = layout.getClass().getName();
		// lastIndexOf gives -1 for an unqualified name, so the whole name is kept.
		String sLayout = clsName.substring(clsName.lastIndexOf('.') + 1);
		return super.describeState() + ", layout = " + sLayout + ", scrollableX = "
				+ scrollableX + ", scrollableY = " + scrollableY
				+ ", components = " + this.listComponentNames();
	}

	private String listComponentNames() {
		String result = "[";
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Widget component = (Widget) children
					.elementAt(i);
			String clsName = component.getClass().getName();
			result = result
					+ clsName.substring(clsName.lastIndexOf('.') + 1) + ", ";
		}
		// Strips the trailing ", "; with no children the result is "[]".
		if (result.length() > 1) {
			result = result.substring(0, result.length() - 2);
		}
		result = result + "]";
		return result;
	}

	public void invalidate() {
		super.invalidate();
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Widget component = (Widget) children
					.elementAt(i);
			component.invalidate();
		}
	}

	/* SCROLLING SPECIFIC-METHODS */

	public final boolean isScrollableX() {
		// Needs both the flag and content wider than the view.
		return this.scrollableX ? (this.getScrollDimension().getWidth() > this
				.getWidth()) : false;
	}

	public final boolean isScrollableY() {
		return this.scrollableY ? (this.getScrollDimension().getHeight() > this
				.getHeight()) : false;
	}

	public void setScrollableX(boolean scrollableX) {
		this.scrollableX = scrollableX;
	}

	public void setScrollableY(boolean scrollableY) {
		this.scrollableY = scrollableY;
	}

	public void setScrollable(boolean scrollable) {
		this.setScrollableX(scrollable);
		this.setScrollableY(scrollable);
	}

	/**
	 * Set the enabled state of all components contained in this container
	 * 
	 * @param enabled
	 *            indicates if all components contained in this container are
	 *            enabled or not
	 */
	public final void setEnabled(boolean enabled) {
		// Children are only updated when this container's state actually changes.
		if (isEnabled() != enabled) {
			super.setEnabled(enabled);
			int size = this.getComponentCount();
			for (int i = 0; i < size; i++) {
				this.getComponent(i).setEnabled(enabled);
			}
		}
	}

	static Vector getDeferredTasks(LayoutContainer l) {
		return l.deferredTasks;
	}

	/**
	 * Returns v so the assignment can be used inline.
	 */
	static Vector setDeferredTasks(LayoutContainer l,
			Vector v) {
		l.deferredTasks = v;
		return v;
	}
}
