/*
 * Measures and paints text labels, menu items, text fields and list components. The measure
 * methods add style margins, and for labels padding, to the size of the content. The paint methods
 * draw the background first, then place icon and caption by alignment. Label text goes through
 * drawString, which narrows the clip, shortens the text with dots or applies the label's scroll
 * offset, then restores the clip. paintEditableText and paintCaret both build on maskedText and
 * computeCaretX, so text and caret agree on masking and scrolling. Across calls the class itself
 * holds only the debug enabled flag; scroll offsets live on each label.
 */
package unnamed;

public final class ShapeRenderer extends Renderer {
	//#mdebug
	private boolean enabled = true;
	//#enddebug
	
	public final void visit(final Widget element) {
		//#mdebug
		if (!enabled) return;
		//#enddebug
		
		if (element instanceof TextLabel) {
			((TextLabel) element).accept(this);
		}
	}
	
	/**
	 * Paints a menu element.
	 */
	public final void paint(final Graphics graphics, final MenuItem item) {
		// Menu items go through the same box layout as labels, so this path draws only the icon
		// and caption, while measure also counts the accelerator and arrow images.
		layoutBox(graphics, item, item.getIcon(), null, 0);
	}
		
	/**
	 * Paints a text label.
	 */
	public final void paintBox(final Graphics graphics, final TextLabel label) {
		/* Forward with nulls */
		layoutBox(graphics, label, label.getIcon(), null, 0);
	}
		
	/**
	 * Paints a text field.
	 */
	public final void paintText(final Graphics graphics, final TextField field) {
		// The background is painted first so the rows are drawn over it.
		paintBackground(graphics, field);
		
		/* Rows */
		final int rows = field.getRows();
		
		/* Clip first */
		final int x = graphics.clipX();
		// The clip is read once; rows that do not meet it are skipped rather than drawn.
		final int y = graphics.clipY();
		final int w = graphics.clipW();
		final int h = graphics.clipH();
		
		// Set once a row has been drawn; rows grow downwards, so the first clipped row after a
		// drawn one ends the method early.
		boolean previous = false;
		final Font font = field.getStyle().getFont();
		final int rowHeight = font.getHeight();
		final int halign = field.getAlignment();
		
		/* Margins */
		final int left = field.getStyle().getMargin(field.isMirrored(), 1);
		// Side index 1 serves as the left inset and 3 as the right; both follow mirroring, while
		// the top inset (index 0) never does.
		final int right = field.getStyle().getMargin(field.isMirrored(), 3);
		final int top = field.getStyle().getMargin(false, 0);
		
		/* Paint each line separately */
		for (int i = 0; i < rows; ++i) {
			/* Get actual geometry */
			final int theX = field.getX() + left;
			// Each row advances by row gap plus font height, e.g. top margin 2, gap 1, height 12:
			// row 3 starts at y + 2 + 13 * 3 = y + 41.
			final int theY = field.getY() + top + (field.getRowGap() + rowHeight) * i;
			
			final String line;
			// The whole field width is tested, so a row counts as visible even if only its empty
			// tail meets the clip.
			if (Bounds.intersects(theX, theY, field.getWidth(), rowHeight, x, y, w, h)) {
				line = field.getLine(i);
				
				/* Transform if masked */
				String masked = "";
				// With this flag bit set every character becomes an asterisk, so alignment below
				// measures the asterisks, not the real text.
				if ((field.getFlags() & 0x10000) != 0) {
					for (int j = 0; j < line.length(); ++j) {
						masked = masked + "*";
					}
				} else {
					masked = line;
				}
				
				/* Horizontal alignment */
				int theX2 = theX;
				switch (halign) {
				case 3:
					// Alignment 3 ends the text at the right margin, e.g. x 10, width 100, right
					// 4, text 30 wide gives 76.
					theX2 = field.getX() + field.getWidth() - right - font.stringWidth(masked);
					break;
					
				case 4:
					// Alignment 4 centres between both margins, e.g. width 100, margins 4 and 4,
					// text 30 wide shifts right by 31.
					theX2 += (field.getWidth() - left - right - font.stringWidth(masked)) / 2;
					break;
				default:
					break;
				}
				
				graphics.drawString(masked, theX2, theY);
				previous = true;
			} else {
				if (previous) return;
			}
		}
	}

	/**
	 * Computes the dimension of a menu element.
	 */
	public final Dimension measure(final MenuItem item) {
		// Each dimension takes the largest of the three images before text is added; only the
		// first entry, the icon, earns the icon–text gap.
		return computeBoxSize(item, new Image[] { item.getIcon(), item.getAccelerator(), item.getArrowIcon() }, null);
	}

	/**
	 * Computes the dimension of a text label.
	 */
	public final Dimension measure(final TextLabel label) {
		// Only the icon is measured for a plain label.
		return computeBoxSize(label, new Image[] { label.getIcon() }, null);
	}
	
	private static Dimension computeBoxSize(final TextLabel label, final Image[] images, final Image acceleratorExtra) {
		int w = 0;
		int h = 0;
		
		Style styleIncludingInsets = label.getStyle();
		final int vgap = label.getGap();
		
		/* For all images */
		for (int i = 0; i < images.length; ++i) {
			final Image image;
			// Null entries are skipped, so absent images add nothing.
			if ((image = images[i]) == null) continue;
			
			/* Account for max */
			w = Math.max(w, image.getWidth());
			h = Math.max(h, image.getHeight());
		}
		
		final String theText = label.getText();

		Font font;
		// A style without a font falls back to the default font so measuring still succeeds.
		if ((font = styleIncludingInsets.getFont()) == null) {
			//#mdebug
				System.out.println("Missing font for " + label);
			//#enddebug
			
			font = Font.getDefault();
		}
		
		/* Is there any text? */
		if (theText != null && theText.length() > 0) {
			// Vertical alignment 1 and 3 put text beside the images (widths add, heights take the
			// max); 0 and 2 stack them. Icon 16x16 with text 40x12 gives 56x16 for 1, 40x28 for 0.
			switch (label.getVAlign()) {
			case 1:
			case 3:
				w += font.stringWidth(theText);
				h = Math.max(h, font.getHeight());
				
				break;

			case 0:
			case 2:
				w = Math.max(w, font.stringWidth(theText));
				h += font.getHeight();
				break;

			default:
				break;
			}
		}
		
		/* Handle special case when icon and text is provided */
		if (images[0] != null && theText != null && theText.length() > 0) {
			switch (label.getVAlign()) {
			case 2:
			case 0:
				h += vgap;
				break;

			case 1:
			case 3:
				w += vgap;
				break;

			default:
				break;
			}
		}
		
		// Margins and padding are added only on a non-zero dimension, so a label with no image and
		// no text measures 0 x 0.
		if (h != 0) {
			/* Any height, add margins */
			h += styleIncludingInsets.getMargin(false, 0) + styleIncludingInsets.getMargin(false, 2);
			h += styleIncludingInsets.getPadding(false, 0) + styleIncludingInsets.getPadding(false, 2);
		}
		
		// Horizontal insets follow mirroring; vertical ones always use the unmirrored sides.
		if (w != 0) {
			/* Any width, add horizontal margins */
			w += styleIncludingInsets.getMargin(label.isMirrored(), 3) + styleIncludingInsets.getMargin(label.isMirrored(), 1);
			w += styleIncludingInsets.getPadding(label.isMirrored(), 3) + styleIncludingInsets.getPadding(label.isMirrored(), 1);
		}
		
		return new Dimension(w, h);
	}
	
	/**
	 * Computes the dimension of a <code>ListBox</code>.
	 * @param list the <code>ListBox</code> to compute the dimension for
	 * @return dimension of the list
	 */
	public final Dimension measureGrid(final ListComponent list) {
		int smallWidth = 0;
		int smallHeight = 0;
		
		int largeWidth;
		int largeHeight;
		
		Style initialS = null;
		Style rawS;
		
		final ListModel model;
		// A negative model size is treated as empty.
		final int items = Math.max((model = list.getModel()).getSize(), 0);
		
		Object selectedItem = null;
		if (selectedItem != null) {
			final CellRenderer renderer = list.getRenderer();
			
			Widget element = renderer.getElement(list, selectedItem, 0, false);
			smallHeight = element.getPreferredHeight();
			smallWidth = element.getPreferredWidth();
			initialS = element.getStyle();
			
			element = renderer.getElement(list, selectedItem, 0, true);
			rawS = element.getStyle();
			
			largeHeight = Math.max(smallHeight, element.getPreferredHeight());
			largeWidth = Math.max(smallWidth, element.getPreferredWidth());
		} else {
			// At most the first five items are rendered to estimate the row size, which keeps
			// measuring cheap for long lists.
			final int numItemsToTest = Math.min(5, items);
			
			Object rawItem = null;
			if (model.getSize() > 0 && rawItem == null) rawItem = model.getItem(0);
		
			/* Pick the element that requires the most space */
			final CellRenderer renderer = list.getRenderer();
			for (int i = 0; i < numItemsToTest; ++i) {
				final Object itemToTest;
				
				/* Past the end of the model, fall back to the first item */
				if (i < model.getSize()) {
					itemToTest = model.getItem(i);
				} else {
					itemToTest = rawItem;
				}
				
				final Widget element = renderer.getElement(list, itemToTest, i, false);
				// initialS ends as the style of the last sampled element and stays null for an
				// empty model, which skips the padding step below.
				initialS = element.getStyle();
				smallHeight = Math.max(smallHeight, element.getPreferredHeight());
				smallWidth = Math.max(smallWidth, element.getPreferredWidth());
			}
			
			rawS = initialS;
			largeHeight = smallHeight;
			largeWidth = smallWidth;
			
			// The first item is rendered again in its focused form; the large size is the bigger
			// of that and the unfocused maximum.
			if (model.getSize() > 0) {
				/* Also test focused item */
				final Widget focused = renderer.getElement(list, model.getItem(0), 0, true);

				largeHeight = Math.max(smallHeight, focused.getPreferredHeight());
				largeWidth = Math.max(smallWidth, focused.getPreferredWidth());
				rawS = focused.getStyle();
			}
		}
		
		// The large size gets the focused element's padding and the small size the unfocused
		// one's.
		if (initialS != null) {
			largeWidth += rawS.getPadding(false, 1) + rawS.getPadding(false, 3);
			largeHeight += rawS.getPadding(false, 0) + rawS.getPadding(false, 2);
			
			smallWidth += initialS.getPadding(false, 1) + initialS.getPadding(false, 3);
			smallHeight += initialS.getPadding(false, 0) + initialS.getPadding(false, 2);
		}
		
		/* Add border */
		final Style s = list.getStyle();
		
		final int posY = s.getMargin(false, 0) + s.getMargin(false, 2);
		final int posX = s.getMargin(false, 3) + s.getMargin(false, 1);
		
		// An empty list measures as its margins alone. Otherwise one large row plus (items - 1)
		// small rows with row gaps are stacked, e.g. large 20, small 16, gap 2, 4 items gives 20 +
		// 18 * 3 = 74 plus margins.
		if (items == 0) {
			return new Dimension(posX, posY);
		}
		
		/* Disabled layout with extra width beside the elements */
		if (0 > 1) {
			final int smallAddedWidth = list.getStyle().getFont().getHeight() + 2;
			
			return new Dimension(smallAddedWidth + largeWidth + posX, largeHeight + posY);
		}
		
		/* Rows stacked vertically */
		return new Dimension(largeWidth + posX, largeHeight + (smallHeight + list.getRowGap()) * (items - 1) + posY);
	}
	
	/**
	 * Computes the dimension of a text field.
	 */
	public final Dimension measureText(final TextField field, final boolean preferred) {
		/* Get font */
		final Font font = field.getStyle().getFont();
		
		/* Based on input mode */
		int pixels = 0;
		
		/* Calculate based on constraints */
		if (field.getMode() == 1) {
			// Mode 1 sizes by the current text; other modes by the mask character times the column
			// count.
			pixels = font.stringWidth(field.getText());
		} else {
			pixels = font.getCharWidth(TextField.getMaskChar()) * field.getColumns();
		}
		
		/* Rows */
		final int rows;
		// The preferred size uses only visible rows; otherwise every row is counted.
		if (preferred) {
			rows = field.getVisibleRows();
		} else {
			rows = field.getRows();
		}
		
		// Each row gets one pixel above and below the font, e.g. 3 rows of a 12-pixel font give
		// 42.
		int smallHeight = rows * (1 + font.getHeight() + 1);
		
		/* Calculate the width by columns */
		final int columns = field.getColumns();
		String repeat = "";
		for (int i = 0; i < columns; ++i) {
			repeat = repeat + TextField.getMaskChar();
		}
		
		/* Get widths */
		int largeWidth = pixels;
		if (columns > 0) {
			// With columns set, the width is at least a row of that many mask characters.
			largeWidth = Math.max(pixels, font.stringWidth(repeat));
		}
		
		final int largeHeight = Math.max(smallHeight, rows * font.getHeight());
		
		// Only margins are added here; padding is not counted for text fields.
		return new Dimension(
			largeWidth + field.getStyle().getMargin(false, 3) + field.getStyle().getMargin(false, 1),
			largeHeight + field.getStyle().getMargin(false, 0) + field.getStyle().getMargin(false, 2)
		);
	}
	
	/**
	 * Aligns the position based on mirroring.
	 * @param element the menu element (text box or menu item)
	 * @param align the alignment
	 * @return the actual alignment
	 */
	private static int mirrorAlignment(final Widget element, final int align) {
		/* Flip alignment based on mirroring */
		if (element.isMirrored()) {
			// Under mirroring values 1 and 3 swap and every other value is kept; applied to the
			// vertical alignment too, this moves a side-by-side icon to the other side.
			switch (align) {
			case 1:
				return 3;
				
			case 3:
				return 1;
			default:
				break;
			}
		}
		
		return align;
	}	
	
	/**
	 * Performs the layout of the element.
	 * 
	 * @param graphics the graphics context
	 * @param label the text label
	 * @param icon an icon or <code>null</code>
	 * @param accelerator not used
	 * @param arrow not used
	 */
	private void layoutBox(final Graphics graphics, final TextLabel label, final Image icon, final Image accelerator, final int arrow) {
		// The background is painted before any content so icon and text are drawn on top.
		paintBackground(graphics, (Widget) label);

		/* Determine position */
		final int gap = label.getGap();
		String caption = label.getText();
		
		/* X offset: margin and padding; vertical centring keeps an even padding above and below */
		final Style style = label.getStyle();
		final int left = style.getMargin(label.isMirrored(), 1) + style.getPadding(label.isMirrored(), 1);
		final int right = style.getMargin(label.isMirrored(), 3) + style.getPadding(label.isMirrored(), 3);
		
		final Font font = style.getFont();
		int fontHeight = 0;
		
		if (caption == null) caption = "";
		// An empty caption leaves fontHeight at 0, so an icon-only label is centred by its icon
		// alone.
		if (caption.length() > 0) fontHeight = font.getHeight();
		
		int x = label.getX() + left;
		int y = label.getY() + label.getStyle().getMargin(false, 0);
		
		/* Adjust based on alignments */
		final int halign = mirrorAlignment(label, label.getAlignment());
		final int valign = mirrorAlignment(label, label.getVAlign());
		
		// Alignment 1 keeps x at the left inset; only y is centred.
		if (halign == 1) {
			/* Left */
			switch (valign) {
			case 0:
			case 2:
				// Stacked content centres vertically, e.g. height 40, margins 2 and 2, icon 16,
				// gap 4, font 12 gives an extra (40 - 36) / 2 = 2.
				y += (label.getHeight() - (label.getStyle().getMargin(false, 0) + label.getStyle().getMargin(false, 2) + ((icon != null) ? (icon.getHeight() + gap) : 0) + fontHeight)) / 2;
				break;

			case 1:
			case 3:
				y += (label.getHeight() - (label.getStyle().getMargin(false, 0) + label.getStyle().getMargin(false, 2) + Math.max(((icon != null) ? icon.getHeight() : 0), fontHeight))) / 2;
				break;

			default:
				break;
			}
		} else if (halign == 4) {
			/* Center */
			switch (valign) {
			case 0:				
			case 2:
				// The centred x is clamped to the left inset so content wider than the label
				// starts at the inset instead of left of it.
				x = Math.max(x + ( label.getWidth() - (left + 0 + right + Math.max(((icon != null) ? icon.getWidth() : 0), font.stringWidth(caption))) ) / 2, label.getX() + left);
				y += (label.getHeight() - (style.getMargin(false, 0) + style.getMargin(false, 2) + ((icon != null) ? (icon.getHeight() + gap) : 0) + fontHeight)) / 2;
				
				break;
				
			case 1:
			case 3:
				// Side by side, the content width is icon width plus gap plus text width.
				x = Math.max(x + ( label.getWidth() - (left + 0 + right + ((icon != null) ? icon.getWidth() + gap : 0) + font.stringWidth(caption)) ) / 2, label.getX() + left);
				y += (label.getHeight() - (style.getMargin(false, 0) + style.getMargin(false, 2) + Math.max(((icon != null) ? icon.getHeight() : 0), fontHeight))) / 2;
				break;
			default:
				break;
			}
		} else if (halign == 3) {
			/* Right */
			switch (valign) {
			case 0:				
			case 2:
				// Right alignment places the wider of icon and text against the right inset,
				// clamped to the left inset.
				x = Math.max(label.getX() + label.getWidth() - right - Math.max(((icon != null) ? icon.getWidth() : 0), font.stringWidth(caption)), label.getX() + left);
				y += (label.getHeight() - (style.getMargin(false, 0) + style.getMargin(false, 2) + ((icon != null) ? (icon.getHeight() + gap) : 0) + fontHeight)) / 2;
				
				break;
				
			case 1:
			case 3:
				// The start is the right inset minus icon, gap and text widths.
				final int orig = label.getX() + label.getWidth() - right - ((icon != null) ? (icon.getWidth() + gap) : 0) - font.stringWidth(caption);
				if (label.isMirrored() == false) {
					x = Math.max(orig, label.getX() + left);
				} else {
					x = Math.max(orig, label.getX() + left);
				}
				y += (label.getHeight() - (style.getMargin(false, 0) + style.getMargin(false, 2) + Math.max(((icon != null) ? icon.getHeight() : 0), fontHeight))) / 2;
				break;
			default:
				break;
			}
		}	
		
		/* Determine clipping */
		int clip = label.getWidth() - right - left;
		
		// A side-by-side icon narrows the text clip by its width; the gap is not subtracted.
		if (icon != null && (valign == 3 || valign == 1)) {
			clip -= icon.getWidth();
		}

		final int clip2 = clip;
		
		/* Draw text */
		if (icon == null) {
			// Without an icon the caption is drawn alone and layout ends.
			drawString(graphics, label, caption, x, y, clip2);
			return;
		}
		
		/* Draw icon and label */
		final int stringWidth = label.getStyle().getFont().stringWidth(caption);
		final int iconWidth = icon.getWidth();
		final int iconHeight = icon.getHeight();
		
		// Alignment 0 draws text above the icon, 2 icon above text, 1 text then icon, 3 icon then
		// text.
		switch (valign) {
		case 0:
			if (iconWidth > stringWidth) {
				// Narrower text is centred over the icon, e.g. icon 30 and text 20 shift the text
				// by 5.
				final int correct = (iconWidth - stringWidth) / 2;
				drawString(graphics, label, caption, x + correct, y, clip2);
				graphics.drawImage(icon, x, y + fontHeight + gap);
			} else {
				// The icon is centred under the text using the clipped text width, so a truncated
				// caption still centres it.
				final int stringOffset = (Math.min(stringWidth, clip2) - iconWidth) / 2;
				drawString(graphics, label, caption, x, y, clip2);
				graphics.drawImage(icon, x + stringOffset, y + fontHeight + gap);
			}
			
			break;

		case 1:
			if (iconHeight > fontHeight) {
				final int correction = (iconHeight - fontHeight) / 2;
				// When the icon is taller, drawAligned chooses the text's vertical offset from the
				// label's flags.
				final int width = drawAligned(graphics, label, caption, x, y, correction, iconHeight, clip2, fontHeight, 0);
				// The icon follows the width actually drawn, which drawString caps at the clip.
				graphics.drawImage(icon, x + width + gap, y);
			} else {
				final int correction = (fontHeight - iconHeight) / 2;
				final int width = drawString(graphics, label, caption, x, y, clip2);
				graphics.drawImage(icon, x + width + gap, y + correction);
			}
			
			break;

		case 2:
			if (iconWidth > stringWidth) {
				final int correct = (iconWidth - stringWidth) / 2;
				graphics.drawImage(icon, x, y);
				drawString(graphics, label, caption, x + correct, y + iconHeight + gap, clip2);
			} else {
				graphics.drawImage(icon, x + (Math.min(stringWidth, clip2) - iconWidth) / 2, y);
				drawString(graphics, label, caption, x, y + iconHeight + gap, clip2);
			}
			break;

		case 3:
			if (iconHeight > fontHeight) {
				final int correction = (iconHeight - fontHeight) / 2;
				graphics.drawImage(icon, x, y);
				drawAligned(graphics, label, caption, x + iconWidth + gap, y, correction, iconHeight, clip2, fontHeight, 0);
			} else {
				final int correction = (fontHeight - iconHeight) / 2;
				graphics.drawImage(icon, x, y + correction);
				drawString(graphics, label, caption, x + iconWidth + gap, y, clip2);
			}
			
			break;
		default:
			break;
		}
	}
	
	private int drawAligned(final Graphics graphics,
		                    final TextLabel label,
		                    final String txt,
		                    final int x,
		                    final int y,
		                    final int correction,
		                    final int iconHeight,
		                    final int clip,
		                    final int fontHeight,
		                    final int arrow) {
		final int width;

		// The whole flags value is matched, so any value other than 0 or 4 takes the default. 0
		// keeps the text at the top, 4 centres it on the icon, and the default uses the
		// precomputed correction.
		switch (label.getFlags()) {
		case 0:
			width = drawString(graphics, label, txt, x, y, clip);
			break;

		case 4:
			// This can differ from the correction by rounding, e.g. icon 24 and font 13 give 12 -
			// 6 = 6 against (24 - 13) / 2 = 5.
			width = drawString(graphics, label, txt, x, y + iconHeight / 2 - fontHeight / 2, clip);
			break;
			
		default:
			width = drawString(graphics, label, txt, x, y + correction, clip);
		}
		
		return width;
	}
	
	private int drawString(final Graphics graphics, final TextLabel label, final String theText, final int x, final int y, final int clip) {
		final Style style = label.getStyle();
		// The current clip is saved so it can be restored before returning; callers draw later
		// content under the clip they set.
		final int oldClipX = graphics.clipX();
		final int oldClipY = graphics.clipY();
		final int oldClipW = graphics.clipW();
		final int oldClipH = graphics.clipH();
		
		// Text is clipped to clip pixels from x while keeping the previous vertical bounds.
		graphics.clipRect(x, oldClipY, clip, oldClipH);
		
		int offsetX = x;
		
		/* Allow scrolling labels */
		if (label.isScrolling()) {
			/* During animation, skip while out of bounds */
			if (label.getScrollOffset() > 0) {
				// Once a positive offset passes the clip width, it is reset to x minus the label's
				// x minus the text width, so the text restarts left of its start.
				if (label.getScrollOffset() > clip) {
					/* Reset and adjust for margin */
					label.setScrollOffset(x - label.getX() - style.getFont().stringWidth(theText));
				}
			} else {
				/* Same logic mirrored (start outside of clip and scroll) */
				if (label.getScrollOffset() + style.getFont().stringWidth(theText) < 0) {
					// When text has scrolled fully off to the left, the offset restarts at the
					// clip width so it enters again from the right.
					label.setScrollOffset(clip);
				}
			}
		}
		
		final Font font = label.getStyle().getFont();
		String inputStr = theText;
		
		int strWidth = 0;

		/* Test scrolling */
		if (!label.isScrolling() || label.isMirrored()) {
			strWidth = font.stringWidth(inputStr);
			
			// A clip of zero or less skips shortening altogether.
			if (strWidth > clip && clip > 0) {
				if (label.isMirrored()) {
					/* Shift the origin by the actual width and clip */
					if (!label.isScrolling() && label.isEllipsis()) {
						final String dots = "...";
						final int dotsWidth = font.stringWidth(dots);
						graphics.drawString(dots, label.getScrollOffset() + offsetX, y);
						// Mirrored text draws the dots first at the left and narrows the clip to
						// the remainder so the text does not cover them.
						graphics.clipRect(dotsWidth + label.getScrollOffset() + offsetX, y, clip - dotsWidth, font.getHeight());
					}
					
					// The origin moves so the text's end meets the clip's right edge, e.g. width
					// 120 and clip 80 start it 40 pixels left of x.
					offsetX -= strWidth;
					offsetX += clip;
				} else {
					if (label.isEllipsis()) {
						final String dots = "...";
						int c = 1;
						String copy = inputStr.substring(0, 1);
						final int dotsWidth = font.stringWidth(dots);
						
						// The prefix grows until it plus the dots reaches the clip; with 6-pixel
						// characters, 9-pixel dots and clip 40 the loop stops at c = 6, keeping 5
						// characters (30 + 9 = 39).
						while (font.stringWidth(copy) + dotsWidth < clip) {
							++c;
							if (c >= inputStr.length()) {
								break;
							}
							
							copy = inputStr.substring(0, c);
						}
						
						inputStr = inputStr.substring(0, c - 1) + dots;
					}
				}
			}
		}

		// The scroll offset is added on every path, including labels that do not scroll.
		graphics.drawString(inputStr, label.getScrollOffset() + offsetX, y);
		
		// The returned width is capped at the clip so callers place icons after the visible text.
		final int drawnW = Math.min(font.stringWidth(inputStr), clip);
		graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		
		return drawnW;
	}
	
	private static String maskedText(final TextField field) {
		final String str = field.getText();
		String trueStr = "";
		
		if ((field.getFlags() & 0x10000) != 0) {
			/* Determine if we could show the last typed character */
			if (field.isRevealLast()) {
				if (str.length() > 0) {
					for (int i = 0; i < str.length() - 1; ++i) {
						trueStr = trueStr + "*";
					}
					
					trueStr = trueStr + str.charAt(str.length() - 1);
				}
			} else {
				for (int i = 0; i < str.length(); ++i) {
					trueStr = trueStr + "*";
				}
			}
		} else {
			trueStr = str;
		}
		
		return trueStr;
	}
	
	/**
	 * Paints an editable text field.
	 */
	public final void paintEditableText(final Graphics graphics, final TextField field) {
		paintBackground(graphics, field);
		
		String trueStr = maskedText(field);
		
		final Style style = field.getStyle();
		int offsetX = 0;
		final int cursorIndex = field.getCaretPosition();
		
		final Font font = field.getStyle().getFont();
		
		final int horizontalAlignment = field.getAlignment();
		
		String postfix = field.getSuffix();
		int postfixWidth = font.stringWidth(postfix);
		
		// Hidden fields and the mask setting drop the suffix, so it takes no space either.
		if (field.isHidden() || Settings.get().isMaskEnabled()) {
			/* No postfix in such modes */
			postfix = "";
			postfixWidth = 0;
		}
				
		int renderX = 0;
		
		/* Left aligned */
		if (horizontalAlignment == 1) {
			// With the caret at 0 no scrolling is needed and the text starts at the left margin.
			if (cursorIndex > 0) {
				final int width = font.stringWidth(trueStr.substring(0, cursorIndex));
				final int realOffset = field.getX() + style.getMargin(field.isMirrored(), 1) + width;
								
				// A field with exactly one image does not reserve room for the suffix.
				if (postfixWidth > 0 && field.getImages() != null && field.getImages().length == 1) {
					/* Ignore the postfix with a single image */
					postfixWidth = 0;
				}
				
				// Scrolling only applies to scrollable fields wider than twice the font height.
				if (field.isScrollable() && field.getWidth() > (font.getHeight() << 1)) {
					/* Scroll back so we can fit the field inside */
					if (realOffset >= field.getWidth() - postfixWidth - style.getMargin(field.isMirrored(), 1)) {
						// offsetX steps back until the text before the caret fits, e.g. width 200,
						// field 150, margin 4, no suffix: limit 142 ends offsetX at -59.
						while (offsetX + width >= field.getWidth() - postfixWidth - (style.getMargin(field.isMirrored(), 1) << 1)) {
							--offsetX;
						}
					}
				}
			}
			
			offsetX += field.getX() + style.getMargin(field.isMirrored(), 1);
			renderX = offsetX;
		} else {
			/* Shifted */
			int index = 0;

			// Other alignments place text against the right margin, then shift it by index so the
			// caret stays between from and to.
			final int caretX = computeCaretX(field);
			
			/* Keep visible */
			final int from = field.getX() + style.getMargin(false, 1) + postfixWidth;
			final int to = field.getX() + field.getWidth() - style.getMargin(false, 3);

			/* Adjust to be bound */
			if (caretX < from) {
				index = from - caretX;
			} else if (caretX > to) {
				index = to - caretX;
			}

			// Example: field x 0, width 100, right margin 4, text 60 wide puts the text at 36
			// before the caret shift.
			renderX = field.getX() + field.getWidth() - style.getMargin(false, 3) - font.stringWidth(trueStr) + index;
		}
		
	    graphics.drawString(trueStr, renderX, field.getY() + style.getMargin(false, 0));
		
		// The suffix is highlighted only on a focused field with more than one image, and only if
		// it takes less than half the width.
		if (postfixWidth > 0 && field.getImages() != null && field.getImages().length > 1 && field.isFocused()) {
			if (field.getWidth() / 2 > postfixWidth) {
				int x = field.getX() + style.getMargin(field.isMirrored(), 1);
				
				/* Offset based on alignment */
				if ((!field.isMirrored() && field.getAlignmentSide() == 1) || (field.isMirrored() && field.getAlignmentSide() == 3)) {
					// Side 1 unmirrored or side 3 mirrored moves the suffix to the right end of
					// the field.
					x += field.getWidth() - postfixWidth - style.getMargin(false, 3) - style.getMargin(false, 1);
				}
				
				/* Highlight the postfix with the caret color */
				graphics.setColor(style.getCaretColor());
				// The suffix area is filled in the caret colour before the suffix is drawn over it
				// in the foreground colour.
				graphics.fillAlpha(x, field.getY() + style.getMargin(false, 0), postfixWidth, field.getHeight(), (byte) -116);
				
				/* Draw postfix */
				graphics.setColor(style.getForeground());
				graphics.drawString(postfix, x, field.getY() + style.getMargin(false, 0));
			}
		}
	}
	
	/* Computes the current x-coordinate of the cursor */
	private int computeCaretX(final TextField field) {
		final Style style = field.getStyle();

		final Font font = style.getFont();
		
		String realText = maskedText(field);
		int strWidth = font.stringWidth(field.getSuffix());
		
		if (field.isHidden() || Settings.get().isMaskEnabled()) {
			/* No postfix in such modes */
			strWidth = 0;
		}
		
	    int offsetX = 0;
	    int scroll = 0;
	    final int cursorIndex = field.getCaretPosition();

	    final int cursorX;
	    // For alignment 3 the caret is measured from where the right-aligned text begins.
	    if (field.getAlignment() == 3) {
	    	if (Settings.get().isWordNavigation()) {
	    		/* Calculate jump to word */
	    		final int index = Settings.get().findBreak(realText, cursorIndex - 1);

	    		if (index == -1) {
	    			offsetX = font.stringWidth(realText);
	    		} else {
	    			realText = Settings.get().normalize(realText);
	    			boolean isWordChar = Settings.get().isWordChar(realText.charAt(index));
	    			if (!isWordChar && realText.charAt(index) != ' ') {
	    				isWordChar = false;
	    			} else {
	    				isWordChar = true;
	    			}

	    			/* Include the character at the break unless it is a word character or a space */
	    			offsetX = font.stringWidth(realText.substring(0, isWordChar ? index : index + 1));
	    		}
	    	} else {
	    		offsetX = font.stringWidth(realText.substring(0, cursorIndex));
	    	}
	    	
	    	/* Then align to the beginning */
	    	final int beginningX = field.getX() + field.getWidth() - style.getMargin(false, 3) - font.stringWidth(realText);
	    	cursorX = beginningX + offsetX;
	    } else {
	    	/* Left-aligned and centered */
	    	if (cursorIndex > 0) {
	    		/* Compute text prior to caret position to account for offset */
	    		offsetX = font.stringWidth(realText.substring(0, cursorIndex));
	    	}

	    	/* Add real coordinate */
	    	cursorX = field.getX() + style.getMargin(field.isMirrored(), 1) + offsetX;

	    	/* Scroll if the caret exceeds the boundaries */
	    	if (field.getWidth() > (font.getHeight() << 1)) {
	    		// The same scroll-back rule as paintEditableText applies, here subtracting both
	    		// side margins, so the returned x includes the scroll.
	    		if (cursorX >= field.getWidth() - strWidth - style.getMargin(field.isMirrored(), 1)) {
	    			while (scroll + offsetX >= field.getWidth() - strWidth - style.getMargin(false, 1) - style.getMargin(false, 3)) {
	    				--scroll;
	    			}
	    		}
	    	}
	    }
	    
	    return cursorX + scroll;
	}
	
	/**
	 * Computes the dimension of a text field.
	 */
	public final Dimension measure(final TextField field) {
		// Plain measuring uses visible rows, the preferred size.
		return measureText(field, true);
	}
		
	/**
	 * Displays the caret based on current position and attributes.
	 */
	public final void paintCaret(final Graphics graphics, final TextField field) {
		final Style style = field.getStyle();

		final Font font = style.getFont();
		final int cursorY = field.getY() + style.getMargin(false, 0);

		/* Calculate absolute position */
		final int cursorX = computeCaretX(field);
		
		/* Unmirrored properties */
		int correction = 0;
		
		// For alignment 3 the caret is kept right of the left bound after the suffix, the same
		// bound paintEditableText uses.
		if (field.getAlignment() == 3) {
			/* Left bound after the postfix, which hidden and masked modes leave out */
			final int postfixWidth = field.isHidden() || Settings.get().isMaskEnabled() ? 0 : font.stringWidth(field.getSuffix());
			final int left = field.getX() + style.getMargin(false, 1) + postfixWidth;
			
			/* Keep visible */
			if (cursorX < left) {
				correction = left - cursorX;
			}
		}
		
		/* Displays a caret as high as the font */
		final int c2 = graphics.getColor();

		// The previous colour was saved just above and is restored after the line so later
		// painting is unaffected.
		graphics.setColor(style.getCaretColor());
		/* Draw thin line */
		graphics.drawLine(cursorX + correction, cursorY, cursorX + correction, cursorY + font.getHeight());
		
		graphics.setColor(c2);
	}
	
	/**
	 * Updates the element.
	 */
	public final void applyPendingUpdate(final Widget element) {
		// Only text labels take pending updates, and only when one is flagged; other widgets are
		// left untouched.
		if (element instanceof TextLabel) {
			final TextLabel label = (TextLabel) element;
			if (label.hasPendingUpdate()) {
				label.update(this.getRenderer(), true);
			}
		}
	}
}
