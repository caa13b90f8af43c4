package unnamed;

/**
 * Lays children out left to right and wraps to a new row when one no longer fits. Padding and
 * margin sides are 0 top, 1 left, 2 bottom and 3 right.
 */
public final class RowLayout extends ContainerLayout
{
	private int	alignment;
	
	public RowLayout()
	{
		super();
		//default alignment
		this.alignment = 1;
	}
    
    public void layoutContainer(LayoutContainer p)
    {
    	//available width = layout width - side gap - left and right padding
        int leftMargin = p.getStyle().getPadding(p.isMirrored(), 1);
        //right margin
        int rightMargin = p.getStyle().getPadding(p.isMirrored(), 3);
        // For example, width 240, side gap 10 and padding 4 on each side give 222.
        int availWidth = (p.getLayoutWidth() - p.getSideGap()) - rightMargin - leftMargin;
        
    	boolean rtl = p.isMirrored();
    	// In right-to-left mode the side gap is placed on the left.
    	int xPos = (rtl)? leftMargin + p.getSideGap() : leftMargin;
    	
    	int yPos = p.getStyle().getPadding(false, 0);//top
    	int currentRowHeight = 0;
    	int lastRowIndex = 0;
    	
    	//calculate available height
    	//take the smallest value between Row Max Height and Available Height
    	int rowStartPos = xPos;
    	int availHeight = (p.getLayoutHeight() - yPos) - p.getStyle().getPadding(false,2);
    	
    	//the max width a child may take
    	int maxRowWidth = availWidth - p.getStyle().getPadding(p.isMirrored(),1);
    	
    	// The usable height is never larger than the container's current height.
    	if(availHeight > p.getHeight())
    		availHeight = p.getHeight();
    	
    	int spacing = 0;
    	
    	for(int i = 0,len = p.getComponentCount();i < len;i++)
    	{
    		Widget child = p.getComponent(i);
    		Style childMargins = child.getStyle();
    		
    		spacing = childMargins.getMargin(false,0) + childMargins.getMargin(false,2);
    		
    		//update the cell size
    		int maxWidth  = maxRowWidth - (childMargins.getMargin(false,1) + childMargins.getMargin(false,3));
    		// The width is clamped to the row width minus the child's horizontal margins, and the
    		// height to the usable height minus its vertical margins.
    		child.setWidth(Math.min(maxWidth,child.getPreferredWidth()));
    		child.setHeight(Math.min(child.getPreferredHeight(), availHeight - spacing));
    		//Keep the child on the current row if it is the first one or it still fits
    		if(xPos == p.getStyle().getPadding(p.isMirrored(), 1) || (xPos + child.getPreferredWidth() < availWidth))
    		{	     
    			//Calculate child X Position
    			int childxPos = xPos + childMargins.getMargin(false, 1);
    			//update Child X Position, mirrored for right to left
    			if(rtl)
    				child.setX(Math.max((availWidth  + rowStartPos) - (childxPos - rowStartPos) - child.getPreferredWidth(), childMargins.getMargin(false,1)));
    			else
    				child.setX(childxPos);
    			
    			//Child Y Position
    			child.setY(yPos + child.getStyle().getMargin(child.isMirrored(), 0));
    				
    			//update the gap for the next XPosition
    			xPos = childxPos + (child.getPreferredWidth() + child.getStyle().getMargin(false,3));
    			
    			//update the highest row
    			currentRowHeight = Math.max(currentRowHeight,child.getPreferredHeight() + child.getStyle().getMargin(false,0) + child.getStyle().getMargin(false,2));
    		}
    		else//wrap the line
    		{
    			//align and reset new position
		    	if(rtl)
		    		alignChildren(p, p.getStyle().getPadding(p.isMirrored(), 1) , 
		    				yPos,availWidth - xPos,currentRowHeight,lastRowIndex,i);
		    	else
		    		alignChildren(p, p.getStyle().getPadding(p.isMirrored(), 1),//left
		    				yPos,availWidth - xPos,currentRowHeight,lastRowIndex,i);
					
				//new line, xPos goes back to the row start
		    	int childxPos = rowStartPos + child.getStyle().getMargin(false, 1);
				
				//update Vertical Position
				yPos += currentRowHeight;
		    		
	    		//update Child X,Y position
	    		if(rtl)
	    			child.setX(Math.max((availWidth  + rowStartPos) - (childxPos - rowStartPos) - child.getPreferredWidth(), childMargins.getMargin(false,1)));
	    		else
	    			child.setX(childxPos);
	    		
	    		child.setY(yPos + child.getStyle().getMargin(false, 0));
	    		
	    		//calculate new row height
	    		currentRowHeight = child.getPreferredHeight() + child.getStyle().getMargin(false, 0) + child.getStyle().getMargin(false, 2);
		    		
	    		//update the pos for the next child
	    		xPos = childxPos + (child.getPreferredWidth() + child.getStyle().getMargin(false, 3));
	    		// The wrapped child becomes the first child of the new row.
	    		lastRowIndex = i;
    		}
    	}
    	//align the last row
    	alignChildren(p, p.getStyle().getPadding(p.isMirrored(), 1) , yPos,availWidth - xPos,currentRowHeight,lastRowIndex,p.getComponentCount());
    }
    
    /**
     * Adds xPos to each child's existing X, so X is shifted, not replaced. Alignment 3 is right
     * and 4 is center; any other value adds no extra shift.
     */
    private void alignChildren(LayoutContainer p , int xPos , int yPos , int avail , int row_height, int start , int end)
    {
    	switch(alignment)
    	{
    		case 3://right
    			xPos += avail;
    			break;
    		case 4://center
    			if(p.isMirrored())//right to left
    				xPos -= (avail/2);
    			else//left to right
    				xPos += (avail/2);
    			break;
    		default:break;
    	}
    	//alignment of the child depend on the row height
    	for(int i = start;i < end;i++)
    	{
    		Widget child = p.getComponent(i);
    		child.setX(child.getX() + xPos);
    		// Centres the child vertically in the row. A row height of 30 and a child height of 20
    		// put the child 5 below the top margin.
    		child.setY(yPos + child.getStyle().getMargin(false,0) + (row_height - child.getPreferredHeight())/2);
    	}
    }
    
    /**
     * Assumes no wrapping: the width is the sum over all children and the height is that of the
     * tallest child.
     */
    public Dimension getPreferredSize(LayoutContainer p)
    {
    	int prefWidth = 0;
    	int prefHeight = 0;
    	
    	for(int i = 0,len = p.getComponentCount();i < len ;i++)
    	{
    		Widget child = p.getComponent(i);
    		prefHeight = Math.max(prefHeight,child.getPreferredHeight() + child.getStyle().getMargin(false, 0) + child.getStyle().getMargin(false, 2));
    		prefWidth += child.getPreferredWidth() + child.getStyle().getMargin(false, 3) + child.getStyle().getMargin(false, 1);
    	}
    	return new Dimension(prefWidth + p.getStyle().getPadding(false, 1) +
    	p.getStyle().getPadding(false,3),prefHeight + p.getStyle().getPadding(false, 0) + p.getStyle().getPadding(false, 2));
    }
    
}
