package unnamed;

import java.util.Vector;

/**
 * A paged list of drawables with two soft keys. Each page keeps its own selection and scroll
 * offset. Mode 0 takes input, mode 1 runs the action a soft key queued in queuedAction (the action)
 * and queuedArg (its argument), and mode 2 waits for actionDone.
 */
public abstract class Menu
{
    /**
     * The same value as 0xCFC09B; dimItem restores it.
     */
    protected static final int NORMAL_COLOUR = 13615259;
    protected static final int HIGHLIGHT_COLOUR = 0xFFFF00;

    public GameView screen;

    public int areaX;
    public int areaY;
    public int margin;
    public int bottomPadding;
    public int areaWidth;
    public int viewHeight;
    public int scrollbarX;
    public int titleY;
    public int trackLength;
    public int alignment;

    /** The page shown. */
    public int page;
    /** 0 for a selectable list, 1 for text that only scrolls. */
    public int focusState;
    public int mode;
    /** Milliseconds held toward the next step of a held key. */
    public int repeatTimer;
    /** The height of all items together. */
    public int contentSize;
    /** The width lists wrap to: the area less the scroll bar. */
    public int listWidth;
    /** The x that items are drawn at, their horizontal centre. */
    public int cursorX;
    public int thumbOffset;
    public int thumbLength;
    public int queuedAction;
    public int queuedArg;
    public boolean actionDone;

    /**
     * One entry per page, so page must stay below the pageCount given to the constructor.
     */
    public int[] selectedIndices;
    public int[] scrollOffsets;

    public Vector items;
    public Vector itemArgs;

    public String[] labels;
    private int[] softKeyActions;
    private int[] softKeyArgs;

    public Menu(GameView screen, int pageCount)
    {
        this.screen = screen;
        selectedIndices = new int[pageCount];
        scrollOffsets = new int[pageCount];
        items = new Vector();
        itemArgs = new Vector();
        labels = new String[] { "", "" };
        softKeyActions = new int[] { -1, -1 };
        softKeyArgs = new int[] { -1, -1 };
        mode = 0;
        actionDone = true;
    }

    public abstract void layoutRows(int page, int extra);

    /**
     * Builds page `page` and shows it.
     */
    public final void selectRow(int page)
    {
        layoutRows(page, 0);
    }

    /**
     * Empties the page: no items, no soft keys.
     */
    public final void layoutItems()
    {
        items.removeAllElements();
        itemArgs.removeAllElements();
        for (int i = 0; i < 2; i++)
        {
            labels[i] = "";
            softKeyActions[i] = -1;
            softKeyArgs[i] = -1;
        }
        // Example: area 176 and margin 8 give listWidth 168 and cursorX = areaX + 84.
        listWidth = areaWidth - margin;
        cursorX = areaX + (listWidth >> 1);
    }

    public final void addItem(Drawable item)
    {
        items.addElement(item);
        itemArgs.addElement(null);
    }

    public final void addItemWithArgs(Drawable item, int action, int arg)
    {
        items.addElement(item);
        itemArgs.addElement(new int[] { action, arg });
    }

    /**
     * The argument is the item's own index on the page.
     */
    public final void addItemWithIndex(Drawable item, int action)
    {
        // The index is taken before adding, so the first item gets 0.
        addItemWithArgs(item, action, items.size());
    }

    public final void setSoftKey(int key, String label, int action, int arg)
    {
        labels[key] = label;
        softKeyActions[key] = action;
        softKeyArgs[key] = arg;
    }

    /**
     * Queues the soft key's action for the next update; action -1 does nothing.
     */
    public final void activateSoftKey(int key)
    {
        // A key set to -1 or never set leaves mode unchanged.
        if (softKeyActions[key] != -1)
        {
            queuedAction = softKeyActions[key];
            queuedArg = softKeyArgs[key];
            mode = 1;
        }
    }

    /**
     * Measures the page, keeps its selection and scroll offset in range and marks the selection.
     */
    public final void recalculate()
    {
        contentSize = 0;
        for (int i = 0; i < items.size(); i++)
        {
            contentSize += ((Drawable)items.elementAt(i)).height;
        }
        // A selection past the end, as after the page shrank, goes back to the first item; an
        // empty page also gets 0.
        if (selectedIndices[page] >= items.size())
        {
            selectedIndices[page] = 0;
        }
        // Example: content 300 and view 120 give maxScroll 180; content shorter than the view
        // gives 0.
        int maxScroll = Math.max(0, contentSize - viewHeight);
        if (scrollOffsets[page] > maxScroll)
        {
            scrollOffsets[page] = maxScroll;
        }
        // Text pages (focusState 1) only scroll, so nothing is marked, and an empty page has no
        // item to mark.
        if (focusState == 0 && items.size() > 0)
        {
            highlightItem(selectedIndices[page]);
        }
        updateScrollThumb();
    }

    /**
     * The thumb is as long as the visible share of the track, and its offset runs from 0 to
     * trackLength - thumbLength as the page scrolls from top to bottom.
     */
    public final void updateScrollThumb()
    {
        // The guard also keeps contentSize - viewHeight from being zero in the division.
        if (contentSize > viewHeight)
        {
            // Example: track 100, view 120 and content 300 give a thumb of 40, and scroll 90 gives
            // offset 90*60/180 = 30.
            thumbLength = trackLength * viewHeight / contentSize;
            thumbOffset = scrollOffsets[page] * (trackLength - thumbLength) / (contentSize - viewHeight);
        }
        else
        {
            thumbLength = trackLength;
            thumbOffset = 0;
        }
    }

    public final void highlightItem(int index)
    {
        setColour(index, HIGHLIGHT_COLOUR);
    }

    public final void dimItem(int index)
    {
        setColour(index, NORMAL_COLOUR);
    }

    private void setColour(int index, int colour)
    {
        Object item = items.elementAt(index);
        // Only TextSprite items change colour; other drawables look the same highlighted or not.
        if (item instanceof TextSprite)
        {
            ((TextSprite)item).color = colour;
        }
    }
}
