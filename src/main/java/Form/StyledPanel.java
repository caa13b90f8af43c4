package Form;

import unnamed.GraphicsContext;
import unnamed.Layout;
import unnamed.Panel;

/**
 * Custom styled panel that draws with solid color background
 */
final class StyledPanel extends Panel {

    StyledPanel(SongPlayForm songplayform, Layout layout) {
        super(layout);
    }

    /**
     * Fills its bounds with grey before the children paint, so they draw over the solid
     * background.
     */
    public final void paint(GraphicsContext g) { g.setColor(0x999999);
              g.fillRect(getX(), getY(), getWidth(), getHeight());
            super.paint(g);} 
}
