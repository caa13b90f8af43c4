/*
 * Lays out and draws lyric text entries as word-wrapped rows inside the widget, colouring entries
 * up to a chosen index in the highlight colour and the rest in the normal colour. setLine stores
 * the entries, estimates which row to centre, computes the per-entry positions in lineX and lineY,
 * and repaints; paint only reads those arrays, so setLine must run before the first paint.
 * setHighlightIndex just moves the colour boundary and repaints.
 */
package unnamed;

public final class LyricComponent extends Widget
{
	private int[] lineX;
	private int[] lineY;
	/**
	 * Row number (counting from 1) whose entries computeLayout centres horizontally.
	 */
	private int currentLine;
	/**
	 * Index of the last highlighted entry; -1 means nothing is highlighted.
	 */
	private int highlightIndex;
	private int normalColor;
	private int highlightColor;
	private LyricLine lines;
	/**
	 * Stays -1 until setLine runs.
	 */
	private int lineCount;
	
	public final void setColors(int nc, int hc)
	{
		this.normalColor = nc;
		this.highlightColor = hc;
	}
	
	public final Syllable getSyllable(int index) 
	{
		return lines.get(index);
	}
	
	public final int getLineCount()
	{
		return lines.size();
	}
	
	public LyricComponent()
	{
		currentLine = 1;
		highlightIndex = -1;
		normalColor = 0;
		highlightColor = 0xff0000;
		lineCount = -1;
		getStyle().setFont(MediaCapabilities.lyricFont);
		this.setFocusable(false);
	}
	public final void setLine(final LyricLine lines)
	{
		this.lines = lines;
		lineCount = lines.size();
		String onelineLyric = "";
		for(int i=0;i<lineCount;i++)
			onelineLyric = onelineLyric+lines.get(i).getText()+" ";
		// Estimates the row count from the total width of all entries: a 250-pixel string in a
		// 100-pixel widget gives 1 + 2 = 3, so row 3 is centred.
		currentLine = 1 + MediaCapabilities.lyricFont.stringWidth(onelineLyric) / getWidth();
		computeLayout();
		repaint();
	}
	public final void setHighlightIndex(final int n)
	{
		highlightIndex = n;
		repaint();
	}
	@Override
	public final String getTypeName()
	{
		return "LyricComp";
	}
	
	/**
	 * Fills lineX and lineY by placing each entry after the previous one plus a space, wrapping to
	 * a new row one font height lower when its right edge would reach the widget's right edge,
	 * then shifts the currentLine row right to centre it.
	 */
	private void computeLayout()
	{
		int x = getX()+5;
		int y = getY();
		lineX = new int[lineCount];
		lineY = new int[lineCount];
		String str = "";
		String oneLine = "";
		int rowNumber = 1;
		int startRow = -1;
		for(int i=0;i<lineCount;i++)
		{
			str = lines.get(i).getText();
			if(i==0)
			{
				lineX[i] = x;
				lineY[i] = y;
			}
			else
			{
				lineX[i] = lineX[i-1]+MediaCapabilities.lyricFont.stringWidth(lines.get(i-1).getText()+" ");
				// The comparison uses x, which already includes the 5-pixel indent.
				if(lineX[i]+MediaCapabilities.lyricFont.stringWidth(str)>=x+getWidth())
				{
					rowNumber+=1;
					lineX[i] = x;
					lineY[i] = lineY[i-1] + MediaCapabilities.lyricFont.getHeight();
				}
				else
					lineY[i] = lineY[i-1];
			}
			if(rowNumber==currentLine)
			{
				if(startRow==-1)
					startRow = i;
				// Collects the centred row's text so its rendered width can be measured.
				oneLine = oneLine+str+" ";
			}
			
		}
		//Căn giữa dòng hiện tại
		int left = (getWidth()-MediaCapabilities.lyricFont.stringWidth(oneLine.trim()))/2;
		for(int i=0;i<lineCount;i++)
			if(i>=startRow && startRow!=-1 && lineY[i]==lineY[startRow])
				lineX[i] +=left;
	}
	
	@Override
	public final void paint(final Graphics g)
	{
		if(highlightIndex == -1)
		{
			g.setColor(normalColor);
			g.setFont(MediaCapabilities.lyricFont);
			for (int i = 0; i < lineCount; ++i) {
				g.drawString(lines.get(i).getText(), lineX[i], lineY[i]);
			}
			return;
		}
		g.setColor(highlightColor);
		g.setFont(MediaCapabilities.lyricFont);
		// Entries 0 through highlightIndex inclusive get the highlight colour.
		for (int i = 0; i <= highlightIndex; ++i) {
			if (lines.get(i) != null) {
				g.setColor(highlightColor);
				g.drawString(lines.get(i).getText(), lineX[i], lineY[i]);
			}
		}
		for (int i = highlightIndex + 1; i < lineCount; ++i) {
			if (lines.get(i) != null) {
				g.setColor(normalColor);
				g.drawString(lines.get(i).getText(), lineX[i], lineY[i]);
			}
		}
	}
}
