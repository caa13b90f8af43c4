package Form;

import unnamed.Graphics;
import unnamed.ContainerLayout;
import unnamed.LayoutContainer;

/**
 * Custom styled panel that draws with solid color background
 */
final class StyledPanel extends LayoutContainer {

    StyledPanel(SongPlayForm songplayform, ContainerLayout layout) {
        super(layout);
    }

    /**
     * Fills its bounds with grey before the children paint, so they draw over the solid
     * background.
     */
    public final void paint(Graphics g) { g.setColor(0x999999);
              g.fillRect(getX(), getY(), getWidth(), getHeight());
            super.paint(g);} 
}
