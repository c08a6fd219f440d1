/*
 * Draws a vertical list of text items, with optional title lines above it and a cursor image on
 * the selected item, and moves the selection with keys. The constructor runs init, which sets the
 * layout with a single column, then activate, which records the list in a static field, centers it
 * vertically when autoLayout is on, and enables painting. paintMenu draws visibleRows rows
 * starting at scrollOffset. handleKey moves selectedIndex and scrollOffset together and wraps at
 * either end. Outside GameCanvas states 5 and 6, paintMenu takes the selection from
 * GameCanvas.selectedLevel.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuList
{
    /**
     * Starts at -1, but init sets it to 0. paintMenu may overwrite it from
     * GameCanvas.selectedLevel, so a change made by handleKey can be replaced on the next paint.
     */
    private int                selectedIndex = -1;
    private String             items[];
    private int                startY;
    private int                startX;
    private int                visibleRows;
    private int                columns;
    private int                itemWidth;
    private int                rowHeight;
    private int                scrollOffset;
    private int                rowCount;
    private boolean            enabled   = true;
    private boolean            visible   = true;
    private String[]           titles = null;
    private boolean hasTitles = false;
    private int                itemCount;
    private int                animTick;
    /**
     * The list most recently activated; each activate call replaces it.
     */
    private static MenuList         current;
    private boolean            ready;
    private int                spacing        = 2;
    private boolean            autoLayout     = true;

    static
    {
        new Random();
    }

    public MenuList(String title, String[] list, int x, int y, int row,
            int column, int _itemWidth)
    {
        // init must run before activate, because the centering in activate reads the itemWidth and
        // columns that init sets.
        init(row, column, list, _itemWidth);

        activate();
    }

    private void init(int row, int column, String[] _list, int _itemWidth)
    {
        this.items = _list;

        startY = 22;
        startX = 12;

        visibleRows = row;
        // The list always uses a single column.
        columns = 1;
        itemWidth = 35;
        rowHeight = 21;
        // A null list counts as zero items and zero rows, so paintMenu draws no items and
        // getSelectedIndex returns -1.
        itemCount = (items == null) ? 0 : items.length;
        // Rounds the division up so a partly filled last row still counts. With columns at 1 the
        // row count equals the item count, e.g. 5 items give 5 rows.
        rowCount = itemCount / columns;
        if (rowCount * columns < itemCount)
        {
            rowCount++;
        }

        // The caller's width replaces the 35 set above. paintMenu centers items with it, and
        // centerVertically uses it as the list height.
        itemWidth = _itemWidth;
        scrollOffset = 0;
        selectedIndex = 0;
    }

    public final void centerVertically()
    {
        // Treats itemWidth times columns plus 8 as the list height: a 320-pixel screen with
        // itemWidth 100 and one column gives (320 - 108) / 2 = 106.
        startY = (GameCanvas.screenHeight - (itemWidth * columns + 8)) / 2;
    }

    public final void centerHorizontally()
    {
        // Each title takes 22 pixels. Width 240, rowHeight 21, 5 visible rows and 2 titles give
        // (240 - (105 + 44 + 22)) / 2 = 34.
        int titlesW = titles == null ? 0 : 22 * titles.length;
        startX = ((GameCanvas.screenWidth - (rowHeight * visibleRows + titlesW + 22)) / 2);
    }

    public final void activate()
    {
        current = this;
        if (autoLayout)
        {
            centerVertically();
        }
        ready = true;
    }

    private static void drawOutlinedString(Graphics g, String str, int x, int y,
            int colorText, int colorOutline)
    {
        // Six black copies, each shifted one pixel from the position, form the outline; the white
        // text is then drawn on top of them.
        g.setColor(0x000000);
        g.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 绘制菜单
     */
    public final void paintMenu(Graphics g)
    {
        if (!ready)
            return;
        animTick = (animTick + 70);
        if (animTick > 10000)
        {
            animTick = 0;
        }

        int index;

        // Items move down 22 pixels per title plus 2, e.g. 46 for two titles, and 0 when there are
        // no titles.
        int topGapSize = titles == null ? 0 : titles.length * 22 + 2;

        if (titles != null)
        {
            g.setColor(0xFFFF00);

            for (int ii = 0; ii < titles.length; ii++)
            {
                // Each title's x is startY + 8, and its y is startX plus 22 per title.
                drawOutlinedString(g, titles[ii], startY + 8,
                        startX + ii * 22 + 5, 0x000000, 0xffffff);
            }
        }

        // Walks visibleRows rows from scrollOffset. Each row's y is startX plus rowHeight per row
        // below the first visible one, e.g. 12 + 21 * 2 = 54 for the third.
        for (int i = scrollOffset; i < scrollOffset + visibleRows; i++)
        {
            for (int j = 0; j < columns; j++)
            {
                int yPos = startX + rowHeight * (i - scrollOffset);
                index = i * columns + j;

                if (items != null)
                {
                    // Outside states 5 and 6 the drawn selection follows GameCanvas.selectedLevel
                    // rather than the keys.
                    if (GameCanvas.state != 6 && GameCanvas.state != 5)
                    {
                        selectedIndex = GameCanvas.selectedLevel;
                        if (selectedIndex == index)
                        {
                            {
                                // The cursor image is drawn only for items of four characters or
                                // fewer.
                                if( items[index].length() <= 4 ) // This is select icon.
                                {
                                    Image img = cursorImage;
                                    int drawX = (GameCanvas.screenWidth - cursorImage.getWidth())/2 ;
                                    // Centers the cursor on a boldFont line: a 30-pixel cursor with
                                    // a 16-pixel font moves up 7.
                                    int drawY = yPos + topGapSize + 5 - 
                                                ((cursorImage.getHeight() - GameCanvas.boldFont.getHeight()) / 2);
                                    if( img != null )
                                    {
                                        g.drawImage(img, drawX, drawY, Graphics.TOP
                                                                   | Graphics.LEFT);
                                    }
                                }
                            }
                        }
                    }
                    if (!enabled)
                    {
                        g.setColor(0xffffff);
                    }

                    // The last visible rows can run past the end of the list; such rows draw no
                    // text.
                    if ((index < items.length))
                    {
                        // Centering uses the fixed itemWidth rather than the measured text width:
                        // width 240 and itemWidth 60 put the text at x 90.
                        drawOutlinedString(g, items[index], (GameCanvas.screenWidth - itemWidth) / 2,
                                yPos + topGapSize + 5, 0x000000, 0xffffff);
                    }
                }

            }
        }

        // Resets the clip to the whole screen for whatever draws next.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public final int getSelectedIndex()
    {
        // Returns -1 for an empty list or for a selection past the last item; otherwise returns
        // the index.
        return (itemCount > 0 && this.selectedIndex < itemCount)? selectedIndex: -1;
    }

    /**
     * Returns true for the 5 key and for device codes -5 and -6.
     */
    public static boolean isSelectKey(int key)
    {
        switch (key)
        {
            // -6 and -5 are device key codes.
            case -6:
            case Canvas.KEY_NUM5:
            case -5:
                return true;
        }

        return false;
    }

    public final void handleKey(int keyCode)
    {
        // A disabled list ignores every key.
        if (!enabled)
        {
            return;
        }

        switch (keyCode)
        {
            // Key -2 or the 8 key moves the selection forward.
            case -2:
            case Canvas.KEY_NUM8:
                if (rowCount <= 1) // no rows other than the selected one. We don't want to navigate at all.
                {
                    break;
                }

                // Scroll one row only when the selection is on the last visible row
                // and there are rows left below the visible ones.
                if (rowCount - scrollOffset > visibleRows)
                {
                    // Example: with 6 rows, 4 visible, offset 0 and selection 3, 3 - 0 is not
                    // below 3, so the offset becomes 1 and the selection 4.
                    if (selectedIndex / columns - scrollOffset < visibleRows - 1)
                    {
                        // Selection is above the last visible row, no scrolling
                    }
                    else
                    {
                        ++scrollOffset;
                    }
                }

                // Move selection one row forward
                if (this.selectedIndex < ((rowCount - 1) * columns))
                {
                    selectedIndex += columns;
                }
                else // Wrap select around when at bottom
                {
                    // Continuing the example: selection 5 of 6 rows is not below 5, so both values
                    // reset and the first row shows again.
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                }
                break;

            // Key -1 or the 2 key moves the selection back.
            case -1:
            case Canvas.KEY_NUM2:
                if (rowCount <= 1) // no rows other than the selected one. We don't want to navigate at all.
                {
                    break;
                }

                // Scroll back one row when the selection is on the first visible row
                if (scrollOffset > 0)
                {
                    if (selectedIndex / columns - scrollOffset > 0)
                    {
                        // Selection is below the first visible row, no scrolling
                    }
                    else
                    {
                        scrollOffset--;
                    }
                }
                // Move selection one row back
                if (this.selectedIndex >= columns)
                {
                    selectedIndex -= columns;
                }
                else
                    // Wrap select around when at top
                {
                    // Wraps to the last row, which with one column is the last item. With 6 rows
                    // and 4 visible, the offset becomes 2 and rows 2 to 5 show.
                    this.selectedIndex = rowCount - 1;
                    // When every row fits, rowCount minus items.length is 0 with one column, so
                    // the list does not scroll.
                    this.scrollOffset = (visibleRows > rowCount) ? rowCount
                            - items.length : rowCount - visibleRows;
                }
                break;

            case -4:
            case Canvas.KEY_NUM6:
                // init fixes columns at 1, so this key and the one below leave the selection
                // unchanged.
                if (columns <= 1)
                    break; // no columns other than selected one.

                if (selectedIndex < rowCount * columns - 1)
                {
                    ++selectedIndex;
                }
                else
                // Wrap select around when at the end
                {
                    this.selectedIndex = 0;
                    this.scrollOffset = 0;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (columns <= 1)
                    break; // no columns other than selected one.

                if (selectedIndex > 0)
                {
                    --selectedIndex;
                }
                else
                {
                    this.selectedIndex = itemCount - 1;
                    this.scrollOffset = rowCount - visibleRows;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by every list. paintMenu reads its width and height when it draws a selected short
     * item.
     */
    public static Image cursorImage;
    
}
