/*
 * Drives a paged, key-operated menu on a 240x320 screen. layoutRows fills the item list and up to
 * two soft keys for one of 31 page numbers. update moves a highlighted selection or scrolls text
 * with key repeat, and fires the soft keys. paint draws the list, a gradient highlight, the
 * scrollbar and the labels. Rows and soft keys carry an action code and an argument, which
 * onMenuAction dispatches, often by opening another page. Mode 1 runs a queued action once. Mode 2
 * shows a waiting text until actionDone is set, which onSuccess and onFailure do.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// Menu screen: builds the menu pages, handles key input and draws the item list
public final class MenuScreen extends Menu implements Lifecycle
{
    // Back-reference to the main game/controller
    private Game game;
    // Set to 21 while an SMS send started from this screen is pending
    private int pendingAction;

    public MenuScreen(Game game, GameView screen)
    {
        // The menu has 31 pages.
        super(screen, 31);

        this.game = game;

        areaX = 2;
        areaY = 2;
        margin = 5;
        bottomPadding = 2;
        // The list width: 240 - 2*2 = 236 px.
        areaWidth = 240 - areaX * 2;
        // The visible list height leaves room for the title font and the top and bottom padding.
        // With a 20 px title font it is 320 - 20 - 4 = 296.
        viewHeight = 320 - GameFonts.titleFont.getHeight() - areaY * 2;
        // Places the scrollbar margin px inside the list's right edge: 2 + 236 - 5 = 233. paint
        // draws the thumb line from x 233 to 238.
        scrollbarX = areaX + areaWidth - margin;
        titleY = areaY;
        // The scrollbar track is as tall as the visible list, and paint draws it starting at
        // titleY.
        trackLength = viewHeight;
        // paint draws every row with this anchor, so the x it passes is the row's horizontal
        // centre and the y is its top.
        alignment = Graphics.TOP | Graphics.HCENTER;
    }

    /**
     * Rebuilds the item list for menu page `page`. The page number is stored in the field page,
     * which then indexes selectedIndices and scrollOffsets. `extra` is not read.
     */
    public final void layoutRows(int page, int extra)
    {
        try
        {
            // page is set first so that the per-page writes below, and later update and paint,
            // index selectedIndices and scrollOffsets by the new page.
            this.page = page;
            layoutItems();
            // Each case adds its rows and up to two soft keys. A page number with no case here
            // gets neither from this method. The last two arguments of addItemWithArgs and
            // setSoftKey are an action code and an argument in onMenuAction's numbering: 0,16
            // opens page 16, and 1,-1 runs the selected row's own pair.
            switch (page)
            {
            case 0:
            {
                // focusState 0 makes update move a highlight between rows. 1 makes it scroll the
                // text by pixels instead.
                focusState = 0;

                // With OptionDialog enabled, this entry opens the address (action 19).
                // Without it, the entry jumps straight to page 30.
                if (OptionDialog.isEnabled())
                {
                    // Both branches label the row with strings[79] and differ only in the action.
                    // The same text either opens Game.moreGamesUrl or just shows page 30.
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[79], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR), 19, -1);
                }
                else
                {
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[79], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR), 0, 30);
                }

                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[54], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 16);
                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[47], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 1);
                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[17], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 13);
                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[2], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 27);
                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[3], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 2);
                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[66], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 15);

                // The friend row leads to page 21. It appears only when Game.noSmsValue is null
                // and Game.friendText is set, and friendText is also the message that sendToFriend
                // sends.
                if (Game.noSmsValue == null && Game.friendText != null)
                {
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[31], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR), 0, 21);
                }

                // Without a siteUrl there is no site row at all. With one, OptionDialog decides
                // between opening it (action 10) and showing it as text on page 22.
                if (Game.siteUrl != null)
                {
                    if (OptionDialog.isEnabled())
                    {
                        addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[42], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR), 10, -1);
                    }
                    else
                    {
                        addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[42], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR), 0, 22);
                    }
                }

                // The left key runs the highlighted row's stored pair, and the right key opens
                // page 3.
                setSoftKey(0, Strings.strings[7], 1, -1);
                setSoftKey(1, Strings.strings[5], 0, 3);
            }
            break;

            case 1:
            {
                focusState = 0;
                // Index 2 is the first slot row. Rows 0 and 1 are the title and the 8x8 spacer,
                // which update's skip rule never selects on this page.
                selectedIndices[page] = 2;
                // The scroll offset is reset so a reopened page starts at the top.
                scrollOffsets[page] = 0;
                addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[47], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                addItem(new BlankSprite(8, 8));

                for (int slot = 0; slot < 5; slot++)
                {
                    {
                        // Row 2 + slot holds action 17 with the slot number, so choosing it calls
                        // game.selectSlot(slot, false).
                        addItemWithArgs(new MenuItem(TextWrapper.wrapText(game.getSlotLabel(slot), Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 17, slot);
                    }
                }

                setSoftKey(0, Strings.strings[7], 1, -1);
                // The back key returns to page 12 while the session is not idle, and otherwise to
                // page 0. Page 27 makes the same choice.
                if (!game.session.isIdle())
                {
                    setSoftKey(1, Strings.strings[11], 0, 12);
                }
                else
                {
                    setSoftKey(1, Strings.strings[11], 0, 0);
                }
            }
            break;

            case 2:
            {
                focusState = 0;
                // Page 2 starts on its first row. Its rows open pages 10 and 4, and the right key
                // on each of those returns here.
                selectedIndices[page] = 0;
                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[52], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 10);
                addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[53], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 4);
                setSoftKey(0, Strings.strings[29], 1, -1);
                setSoftKey(1, Strings.strings[11], 0, 0);
            }
            break;

            case 3:
            {
                // Page 3 holds only a text row and two keys: the left quits through action 2 and
                // the right returns to page 0.
                focusState = 1;
                addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[6], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                setSoftKey(0, Strings.strings[8], 2, -1);
                setSoftKey(1, Strings.strings[9], 0, 0);
            }
            break;

            case 4:
            {
                focusState = 1;
                addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[49], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                setSoftKey(1, Strings.strings[11], 0, 2);
            }
            break;

            case 5:
                {
                    focusState = 0;
                    // The rows here are title, spacer and slots 1..4, so index 2 is slot 1. Each
                    // slot row's action 16 reports that slot through session.reportProgress and
                    // then rebuilds this page.
                    selectedIndices[page] = 2;
                    scrollOffsets[page] = 0;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[48], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                    addItem(new BlankSprite(8, 8));

                    for (int i = 1; i < 5; i++)
                    {
                        {
                            addItemWithArgs(new MenuItem(TextWrapper.wrapText(game.getSlotLabel(i), Game.imageFont, listWidth),
                                Game.imageFont, NORMAL_COLOUR), 16, i);
                        }
                    }

                    setSoftKey(0, Strings.strings[7], 1, -1);
                    // Action 3 leaves the menu through game.showMenu instead of opening another
                    // page.
                    setSoftKey(1, Strings.strings[11], 3, -1);
                }
                break;

            // onFailure shows page 7 after a friend SMS fails, and onSuccess shows page 8 after
            // one succeeds.
            case 7:
                {
                    focusState = 1;
                    // This text and the pages 8, 21 and 25..26 are wrapped to areaWidth (the whole
                    // list width, 236) instead of listWidth.
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[24], GameFonts.menuFont, areaWidth), GameFonts.menuFont, NORMAL_COLOUR));
                    setSoftKey(0, Strings.strings[29], 0, 0);
                }
                break;

            case 8:
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[25], GameFonts.menuFont, areaWidth), GameFonts.menuFont, NORMAL_COLOUR));
                    setSoftKey(0, Strings.strings[29], 0, 0);
                }
                break;

            case 10:
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[50], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                    setSoftKey(1, Strings.strings[11], 0, 2);
                }
                break;

            case 11:  // title followed by a table of text rows
                {
                    focusState = 1;
                    // The title is shown even when dialogRows is null. The table is added only
                    // when rows exist.
                    addItem(new MenuItem(TextWrapper.wrapText(GameData.dialogTitle, Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));

                    if (GameData.dialogRows != null)
                    {
                        String[][] rows = GameData.dialogRows;
                        // The grid has rows.length rows, each as wide as the first row. The cell
                        // loop uses each row's own length, so rows are expected to be no wider
                        // than rows[0].
                        Drawable[][] elements = new Drawable[rows.length][rows[0].length];
                        for (int row = 0; row < rows.length; row++)
                        {
                            for (int col = 0; col < rows[row].length; col++)
                            {
                                TextItem cell = new TextItem(rows[row][col], Game.imageFont, NORMAL_COLOUR);
                                elements[row][col] = cell;
                            }
                        }

                        addItem(new ItemList(elements, 4, 0));
                    }

                    // Action -1 falls to onMenuAction's default branch, so this left key does
                    // nothing, and this case sets no right key.
                    setSoftKey(0, Strings.strings[29], -1, -1);
                }
                break;

            case 12:
                {
                    focusState = 0;
                    selectedIndices[page] = 0;
                    // addItemWithIndex takes a single number. Here 3 matches onMenuAction's code
                    // for game.showMenu, just as 15 and 14 on page 27 match its sfx and music
                    // toggles.
                    addItemWithIndex(new MenuItem(TextWrapper.wrapText(Strings.strings[1], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 3);
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[47], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 1);
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[2], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 0, 27);
                    // Action 9 refreshes the game's menu and starts transition 0 rather than
                    // opening a page.
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[58], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 9, -1);
                    setSoftKey(0, Strings.strings[29], 1, -1);
                }
                break;

            case 13:  // high scores
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[17], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                    addItem(new BlankSprite(8, 8));

                    // There are always ten rows. A saved score of 0 is shown as "----", so a real
                    // score of zero looks the same as an unused entry.
                    for (int i = 0; i < 10; i++)
                    {
                        if (game.savedScores[i] != 0)
                        {
                            addItem(new MenuItem(TextWrapper.wrapText(" " + game.savedScores[i], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                        }
                        else
                        {
                            addItem(new MenuItem(TextWrapper.wrapText("----", Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                        }
                    }

                    setSoftKey(1, Strings.strings[11], 0, 0);
                }
                break;

            case 14:
                {
                    focusState = 1;
                    // Concatenating a null siteUrl gives the text "null", so this page reads
                    // correctly only when Game.siteUrl is set.
                    String text = Strings.strings[41] + Game.siteUrl;
                    addItem(new MenuItem(TextWrapper.wrapText(text, GameFonts.infoFont, listWidth), GameFonts.infoFont, NORMAL_COLOUR));
                    setSoftKey(1, Strings.strings[11], 0, 0);
                }
                break;

            case 15:
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[67], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR));
                    setSoftKey(1, Strings.strings[11], 0, 0);
                }
                break;

            case 16:
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[65], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                    // Action 17 with argument -1 calls game.selectSlot(-1, false).
                    setSoftKey(0, Strings.strings[1], 17, -1);
                }
                break;

            case 17:
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[68], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                    // The two keys differ only in the argument passed to action 6.
                    setSoftKey(0, Strings.strings[8], 6, 1);
                    setSoftKey(1, Strings.strings[9], 6, 0);
                }
                break;

            case 21:
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[32], GameFonts.menuFont, areaWidth), GameFonts.menuFont, NORMAL_COLOUR));
                    // Action 13 opens the phone-number form. Its result comes back through
                    // sendToFriend, which later lands on page 8 or page 7.
                    setSoftKey(0, Strings.strings[29], 13, -1);
                    setSoftKey(1, Strings.strings[11], 0, 0);
                }
                break;

            case 22:
                {
                    focusState = 1;
                    // Shown by action 10 when OptionDialog's answer is neither 0 nor 1, and from
                    // page 0 when OptionDialog is disabled.
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[45] + " " + Game.siteUrl, GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR));
                    setSoftKey(1, Strings.strings[11], 0, 0);
                }
                break;

            case 25:
                {
                    focusState = 0;
                    // The selectable rows start at index 2, after the title and spacer. Slot 0 is
                    // chosen with action 17 or 18, which differ only in the flag passed to
                    // game.selectSlot.
                    selectedIndices[page] = 2;
                    scrollOffsets[page] = 0;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[55], Game.imageFont, areaWidth), Game.imageFont, NORMAL_COLOUR));
                    addItem(new BlankSprite(8, 8));
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[47], Game.imageFont, areaWidth), Game.imageFont, NORMAL_COLOUR), 17, 0);
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[56], Game.imageFont, areaWidth), Game.imageFont, NORMAL_COLOUR), 18, 0);
                    addItemWithArgs(new MenuItem(TextWrapper.wrapText(Strings.strings[5], Game.imageFont, areaWidth), Game.imageFont, NORMAL_COLOUR), 9, 0);
                    setSoftKey(0, Strings.strings[29], 1, -1);
                }
                break;

            case 26:
                focusState = 1;
                addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[57], Game.imageFont, areaWidth), Game.imageFont, NORMAL_COLOUR));
                setSoftKey(0, Strings.strings[29], 0, 0);
                break;

            case 27:  // sound options
                {
                    focusState = 0;
                    // Only the scroll offset is reset. selectedIndices[27] is not written by this
                    // case.
                    scrollOffsets[page] = 0;

                    // The label picks strings[15] or strings[16] from the current setting each
                    // time the page is built. That is why actions 14 and 15 reopen page 27 after
                    // toggling.
                    String textSfx = Strings.strings[13] + ": " + (Game.isFxEnabled() ? Strings.strings[15] : Strings.strings[16]);
                    addItemWithIndex(new MenuItem(TextWrapper.wrapText(textSfx, Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 15);

                    String textMusic = Strings.strings[14] + ": " + (Game.isMusicEnabled() ? Strings.strings[15] : Strings.strings[16]);
                    addItemWithIndex(new MenuItem(TextWrapper.wrapText(textMusic, Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR), 14);

                    setSoftKey(0, Strings.strings[7], 1, -1);
                    if (!game.session.isIdle())
                    {
                        setSoftKey(1, Strings.strings[11], 0, 12);
                    }
                    else
                    {
                        setSoftKey(1, Strings.strings[11], 0, 0);
                    }
                }
                break;

            case 28:
                {
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[76], Game.imageFont, listWidth), Game.imageFont, NORMAL_COLOUR));
                    // The left key opens page 5, the slot reporting list. The right key leaves
                    // through game.showMenu.
                    setSoftKey(0, Strings.strings[8], 0, 5);
                    setSoftKey(1, Strings.strings[9], 3, -1);
                }
                break;

            case 29:
                {
                    // Page 29 is opened when OptionDialog answers 1 for either address.
                    focusState = 1;
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[46], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR));
                    setSoftKey(0, Strings.strings[29], 0, 0);
                }
                break;

            case 30:
                {
                    focusState = 1;
                    // Page 30 is the fallback for Game.moreGamesUrl. Action 19 and the page 0 row
                    // shown when OptionDialog is disabled both lead here.
                    addItem(new MenuItem(TextWrapper.wrapText(Strings.strings[80], GameFonts.menuFont, listWidth), GameFonts.menuFont, NORMAL_COLOUR));
                    setSoftKey(1, Strings.strings[11], 0, 0);
                }
                break;
            }

            recalculate();
        }
        catch (Exception e)
        {
            // An exception anywhere while building is logged and not rethrown. Rows added before
            // it stay in the list, and recalculate is skipped.
            Logger.log("GUI::setMenu = " + e);
        }
    }

    /**
     * Runs one frame. Mode 0 handles input, mode 1 runs the queued action once, and mode 2 waits
     * for actionDone.
     */
    public final void update(long elapsed)
    {
        switch (mode)
        {
        case 0:
        {
            // A fresh key press acts at once instead of waiting for the repeat delay
            if (screen.isPressed(16) || screen.isPressed(8)
                    || screen.isPressed(512) || screen.isPressed(32768))
            {
                // repeatTimer counts the milliseconds toward the next step. Seeding it with 250
                // makes the first step of a new press happen immediately.
                repeatTimer = 250;
            }

            // Up and down add elapsed to the same repeatTimer, so holding both directions advances
            // it twice in one frame.
            switch (focusState)
            {
            case 0:  // selectable item list

                if (items.size() > 0)
                {
                    // Move selection up
                    if (screen.isHeld(8) || screen.isPressed(8)
                            || screen.isHeld(512) || screen.isPressed(512))
                    {
                        // With 40 ms frames, a first press seeds 250, so 250 + 40 passes the test
                        // and steps at once. The timer then restarts at 0 and needs 7 more frames
                        // (280 ms), so a held key steps every 7 frames.
                        repeatTimer += elapsed;

                        if (repeatTimer >= 250)
                        {
                            repeatTimer = 0;
                            // The old row is dimmed before the index changes and the new one is
                            // highlighted afterwards, so the highlight moves with the index.
                            dimItem(selectedIndices[page]);

                            boolean ok;
                            do  // step to the previous item, skipping spacers and header rows
                            {
                                // When everything fits, moving up from row 0 wraps to the last row
                                // and no scrolling is needed.
                                if (contentSize <= viewHeight)
                                {
                                    if (selectedIndices[page] > 0)
                                    {
                                        selectedIndices[page]--;
                                    }
                                    else
                                    {
                                        selectedIndices[page] = items.size() - 1;
                                    }
                                }
                                else
                                {
                                    if (selectedIndices[page] > 0)
                                    {
                                        selectedIndices[page]--;
                                        // j becomes the top of the new row: the sum of the heights
                                        // of all rows above it.
                                        int j = 0;
                                        for (int i = 0; i < selectedIndices[page]; i++)
                                        {
                                            j += ((Drawable) items.elementAt(i)).height;
                                        }

                                        // If that top, less one font height of margin, lies above
                                        // the viewport, scroll it there. With 20 px rows and new
                                        // index 3, j = 60. With a 16 px font and an offset of 80,
                                        // the offset becomes 44, clamped to 0 near the top.
                                        if (scrollOffsets[page] > j - GameFonts.menuFont.getHeight())
                                        {
                                            scrollOffsets[page] = j - GameFonts.menuFont.getHeight();
                                            if (scrollOffsets[page] < 0)
                                            {
                                                scrollOffsets[page] = 0;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Wrapping to the last row scrolls to the end. contentSize
                                        // + font height - viewHeight exceeds the limit for any
                                        // positive font height. With contentSize 400, viewHeight
                                        // 296 and a 16 px font, 120 is clamped to 104.
                                        selectedIndices[page] = items.size() - 1;
                                        scrollOffsets[page] = contentSize + GameFonts.menuFont.getHeight() - viewHeight;
                                        if (scrollOffsets[page] > contentSize - viewHeight)
                                        {
                                            scrollOffsets[page] = contentSize - viewHeight;
                                        }
                                    }
                                }

                                // A row is acceptable unless it is a spacer or index 0 of pages 1,
                                // 5, 9 or 25. On page 1, moving up from row 2 tries row 1 (spacer)
                                // and row 0 (title), then wraps to row 6. The loop ends only on an
                                // acceptable row, so every focusState 0 page needs at least one.
                                ok = !(items.elementAt(selectedIndices[page]) instanceof BlankSprite)
                                        && !(page == 5 && selectedIndices[page] < 1)
                                        && !(page == 1 && selectedIndices[page] < 1)
                                        && !(page == 25 && selectedIndices[page] < 1)
                                        && !(page == 9 && selectedIndices[page] < 1);
                            }
                            while (!ok);

                            highlightItem(selectedIndices[page]);
                            updateScrollThumb();
                        }
                    }

                    // Move selection down
                    if (screen.isHeld(16) || screen.isPressed(16)
                            || screen.isHeld(32768) || screen.isPressed(32768))
                    {
                        repeatTimer += elapsed;

                        if (repeatTimer >= 250)
                        {
                            repeatTimer = 0;
                            dimItem(selectedIndices[page]);

                            boolean ok;
                            do  // step to the next item, skipping spacers and header rows
                            {
                                if (contentSize <= viewHeight)
                                {
                                    if (selectedIndices[page] < items.size() - 1)
                                    {
                                        selectedIndices[page]++;
                                    }
                                    else
                                    {
                                        selectedIndices[page] = 0;
                                    }
                                }
                                else
                                {
                                    if (selectedIndices[page] < items.size() - 1)
                                    {
                                        selectedIndices[page]++;
                                        int j = 0;
                                        // Here j is the bottom of the new row, because the sum
                                        // includes the row's own height.
                                        for (int i = 0; i < selectedIndices[page] + 1; i++)
                                        {
                                            j += ((Drawable) items.elementAt(i)).height;
                                        }

                                        // If that bottom plus one font height falls below the
                                        // viewport, scroll just enough to show it, at most to
                                        // contentSize - viewHeight. With offset 0, viewHeight 296,
                                        // j 300 and a 16 px font, the offset becomes 300 + 16 -
                                        // 296 = 20.
                                        if (scrollOffsets[page] + viewHeight
                                                < j + GameFonts.menuFont.getHeight())
                                        {
                                            scrollOffsets[page] = j + GameFonts.menuFont.getHeight() - viewHeight;
                                            if (scrollOffsets[page] > (contentSize - viewHeight))
                                            {
                                                scrollOffsets[page] = (contentSize - viewHeight);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Moving down from the last row wraps to row 0 and jumps
                                        // back to the top.
                                        selectedIndices[page] = 0;
                                        scrollOffsets[page] = 0;
                                    }
                                }

                                ok = !(items.elementAt(selectedIndices[page]) instanceof BlankSprite)
                                        && !(page == 5 && selectedIndices[page] < 1)
                                        && !(page == 1 && selectedIndices[page] < 1)
                                        && !(page == 25 && selectedIndices[page] < 1)
                                        && !(page == 9 && selectedIndices[page] < 1);
                            }
                            while (!ok);

                            highlightItem(selectedIndices[page]);
                            updateScrollThumb();
                        }
                    }
                }
                break;

            case 1:  // scrolling text
                {
                    // Text pages scroll only when their content is taller than the view. Shorter
                    // text is centred by paint instead.
                    if (items.size() > 0 && contentSize > viewHeight)
                    {
                        // Scroll up
                        if (screen.isHeld(8) || screen.isPressed(8)
                                || screen.isHeld(512) || screen.isPressed(512))
                        {
                            repeatTimer += elapsed;

                            // Text scrolls in 6 px steps every 50 ms. With 40 ms frames the timer
                            // reaches 80 on the second frame, so a step happens every other frame.
                            if (repeatTimer >= 50)
                            {
                                repeatTimer = 0;

                                if (scrollOffsets[page] > 0)
                                {
                                    scrollOffsets[page] -= 6;
                                    if (scrollOffsets[page] < 0)
                                    {
                                        scrollOffsets[page] = 0;
                                    }
                                }

                                updateScrollThumb();
                            }
                        }

                        // Scroll down
                        if (screen.isHeld(16) || screen.isPressed(16)
                                || screen.isHeld(32768) || screen.isPressed(32768))
                        {
                            repeatTimer += elapsed;

                            if (repeatTimer >= 50)
                            {
                                repeatTimer = 0;

                                // The lower limit is contentSize - 1 - viewHeight. With
                                // contentSize 400 and viewHeight 296, an offset of 102 steps to
                                // 108 and is clamped to 103.
                                if (scrollOffsets[page] < (contentSize - 1 - viewHeight))
                                {
                                    scrollOffsets[page] += 6;
                                    if (scrollOffsets[page] > (contentSize - 1 - viewHeight))
                                    {
                                        scrollOffsets[page] = (contentSize - 1 - viewHeight);
                                    }
                                }

                                updateScrollThumb();
                            }
                        }
                    }

                }
                break;
            }

            // Softkeys
            if (screen.isPressed(1) || screen.isPressed(4) || screen.isPressed(4096))
            {
                // Key codes 1, 4 and 4096 all fire the left soft key. They are tested only in mode
                // 0, after any movement in the same frame.
                activateSoftKey(0);
            }
            if (screen.isPressed(2) || screen.isPressed(4194304))
            {
                // Key codes 2 and 4194304 fire the right soft key.
                activateSoftKey(1);
            }

        }
        break;

        case 1:  // run the pending action
            // queuedAction and queuedArg hold the softkey's queued action and its argument.
            onMenuAction(queuedAction, queuedArg);
            // If actionDone is still false after the action runs, mode 2 keeps showing the wait
            // text until onSuccess or onFailure sets it.
            if (actionDone)
            {
                mode = 0;
            }
            else
            {
                mode = 2;
            }
            break;

        case 2:  // wait until the action has finished
            if (actionDone)
            {
                mode = 0;
            }
            break;
        }
    }

    /**
     * Draws only the top and bottom edges, at y and y + height, as short dashes. They are shaded
     * dark at both ends and brightest in the middle.
     */
    private void drawGradientBar(Graphics graphics, int x, int y, int width, int height)
    {
        // steps is half the width, the point where brightness peaks. width must be at least 2,
        // because with steps 0 the division below cannot run.
        int steps = width >> 1;

        for (int i = 0; i < width; i += 2)
        {
            int j;
            if (i < steps)
            {
                // j climbs from 0 to 255 over the first half and falls after it. For width 192, i
                // = 48 gives j = 127, and i = 190 gives 255 - 249 = 6.
                j = 255 * i / steps;
            }
            else
            {
                j = 255 - 255 * (i - steps) / steps;
            }

            // Red grows four times faster than green and caps at 255. The colour runs from black
            // through orange (255, 127, 0) to yellow (255, 255, 0) at the middle.
            graphics.setColor(Math.min(255, j << 2), j, 0);
            // Each dash spans i to i + 2, and the loop steps by 2, so the edges look continuous.
            graphics.drawLine(i + x, y, i + x + 2, y);
            graphics.drawLine(i + x, y + height, i + x + 2, y + height);
        }
    }

    public final void paint(Graphics graphics)
    {
        try
        {
            switch (mode)
            {
            case 0:

                // Draw items list

                graphics.setClip(areaX, areaY, listWidth, viewHeight);
                Drawable item = null;
                int itemY = 0;

                int extraOffsetY = 0;
                // Content shorter than the view is centred vertically. viewHeight 296 and
                // contentSize 196 add 50 px above the first row.
                if (contentSize < viewHeight)
                {
                    extraOffsetY = (viewHeight - contentSize) / 2;
                }

                for (int idx = 0; idx < items.size(); idx++)
                {
                    item = (Drawable) items.elementAt(idx);

                    // Only paint what's visible
                    if (item.isVisible(areaY + extraOffsetY + (itemY - scrollOffsets[page]),
                                  areaY, viewHeight))
                    {
                        // Draw lighted section around selected item
                        if (focusState == 0 && (idx == selectedIndices[page]))
                        {
                            graphics.setColor(HIGHLIGHT_COLOUR);
                            // The bar spans x 24 to 216, centred on the 240 px screen, and edges
                            // the selected row's top and bottom.
                            drawGradientBar(graphics, 24,
                                            areaY + extraOffsetY + (itemY - scrollOffsets[page]),
                                            192,
                                            item.height);
                        }

                        // Draw item
                        item.draw(graphics, cursorX, areaY + extraOffsetY + (itemY - scrollOffsets[page]), alignment);
                    }
                    // itemY advances for rows that are not drawn too, so every row keeps its
                    // correct position.
                    itemY += item.height;
                }

                // The clip returns to the full screen so the scrollbar and soft key labels outside
                // the list area can draw.
                graphics.setClip(0, 0, 240, 320);

                // Draw scrollbar track and thumb
                if (contentSize > viewHeight)
                {
                    final int half;

                    half = trackLength >> 1;
                    // The track is a 2 px column at scrollbarX + margin / 2 = 235. It is shaded
                    // like drawGradientBar and drawn every other pixel down from titleY.
                    final int x = scrollbarX + (margin >> 1);

                    for (int i = 0; i < trackLength; i += 2)
                    {
                        int j;
                        if (i < half)
                        {
                            j = 255 * i / half;
                        }
                        else
                        {
                            j = 255 - 255 * (i - half) / half;
                        }

                        graphics.setColor(Math.min(255, j << 2), j, 0);
                        graphics.fillRect(x, i + titleY, 2, 1);
                    }

                    graphics.setColor(HIGHLIGHT_COLOUR);
                    // itemY is reused as the thumb's y. The line spans scrollbarX to scrollbarX +
                    // margin.
                    itemY = 3 + thumbOffset * trackLength / (trackLength - thumbLength);
                    graphics.drawLine(scrollbarX, itemY, scrollbarX + margin, itemY);
                }

                // Draw current softkeys text labels
                if (labels[0] != "")
                {
                    // Labels are compared by reference, so only the interned "" literal hides a
                    // label. An empty string built at run time still goes to drawString.
                    Game.imageFont.drawString(graphics, labels[0], 1, 319, Graphics.BOTTOM | Graphics.LEFT);
                }
                if (labels[1] != "")
                {
                    // The right label is anchored at the list's right edge, x = 2 + 236 = 238, on
                    // the bottom pixel row.
                    Game.imageFont.drawString(graphics, labels[1], areaX + areaWidth, 319, Graphics.BOTTOM | Graphics.RIGHT);
                }

                break;

            case 1:
            case 2:
                // A non-zero currentFontId draws the wait text with the game's font. Otherwise the
                // platform font is used in black. Both are centred at 120, 160.
                if (Game.imageFont.currentFontId != 0)
                {
                    Game.imageFont.drawString(graphics, Strings.strings[10], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                }
                else
                {
                    graphics.setFont(GameFonts.menuFont);
                    graphics.setColor(0);
                    graphics.drawString(Strings.strings[10], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            }
        }
        catch (Exception e)
        {
            Logger.log("GUI::render = " + e);
        }

    }

    // dispatcher: handle action based on type id
    public final void onMenuAction(int action, int arg)
    {
        switch (action)
        {
        case 0:  // show the menu page given in arg
            selectRow(arg);
            break;

        case 1:  // dispatch using stored [op,val] from current item
            // itemArgs holds an int pair at the selected row's index. Choosing page 0's row with
            // 0,16 calls onMenuAction(0, 16), which opens page 16.
            int[] actionData = (int[]) itemArgs.elementAt(selectedIndices[page]);
            onMenuAction(actionData[0], actionData[1]);
            break;

        case 2:
            game.quit();
            break;

        case 3:
            game.showMenu();
            break;

        case 5:
            break;

        case 6:
            // arg == 1 turns page 17's soft key arguments 1 and 0 into reset(true) and
            // reset(false).
            game.reset(arg == 1);
            break;

        case 8:
            break;

        case 9:
            game.refreshMenu();
            game.startTransition(0);
            break;

        case 10:
            // OptionDialog's answer picks the page: 0 goes to page 0, 1 to page 29, and anything
            // else to page 22.
            switch (OptionDialog.openUrl(game.owner.midlet, Game.siteUrl))
            {
            case 0:
                selectRow(0);
                break;
            case 1:
                selectRow(29);
                break;
            default:
                selectRow(22);
                break;
            }
            break;

        case 12:
            game.showMenu();
            break;

        case 13:
            {
                // Opens an input form that reports back through sendToFriend or onCancel.
                InputForm form = new InputForm(this, Strings.strings[31], Strings.strings[33], "", 128, TextField.PHONENUMBER, Strings.strings[29], Strings.strings[30], true);
                // The form replaces the game display. sendToFriend and onCancel both set the
                // display back to game.owner.
                Display.getDisplay(game.owner.midlet).setCurrent(form);
            }
            break;

        case 14:  // toggle music
            Game.setMusicEnabled(!Game.isMusicEnabled());
            if (Game.isMusicEnabled())
            {
                // Track 0 starts only when music is now on. Page 27 is rebuilt in both cases so
                // its label shows the new setting.
                Game.playTrack(0);
            }
            selectRow(27);
            break;

        case 15:  // toggle sfx
            Game.setFxEnabled(!Game.isFxEnabled());
            if (Game.isFxEnabled())
            {
                // Effects are loaded through fxPlayer only when they become enabled, and page 27
                // is then rebuilt.
                Game.fxPlayer.loadAll();
            }
            selectRow(27);
            break;

        case 16:
            // arg is the slot chosen on page 5, 1 to 4. The page is rebuilt afterwards.
            game.session.reportProgress(arg);
            selectRow(5);
            break;

        case 17:
            game.selectSlot(arg, false);
            break;

        case 18:
            game.selectSlot(arg, true);
            break;

        case 19:
            // Same answer mapping as action 10, except that the fallback page is 30 rather than
            // 22.
            switch (OptionDialog.openUrl(game.owner.midlet, Game.moreGamesUrl))
            {
            case 0:
                selectRow(0);
                break;
            case 1:
                selectRow(29);
                break;
            default:
                selectRow(30);
                break;
            }
            break;

        default:
            break;
        }
    }

    public final void onSuccess()
    {
        // Only a send started by sendToFriend changes the page. actionDone always lets update
        // leave mode 2.
        if (pendingAction == 21)
        {
            selectRow(8);
        }
        actionDone = true;
    }

    public final void onFailure()
    {
        if (pendingAction == 21)
        {
            // A failed send started by sendToFriend opens page 7 instead of page 8.
            selectRow(7);
        }
        actionDone = true;
    }

    // Returns to the game display and sends the stored text by SMS using the entered value
    public final void sendToFriend(String number)
    {
        // actionDone is cleared before sending, so mode stays 2 until onSuccess or onFailure
        // sets it.
        Display.getDisplay(game.owner.midlet).setCurrent(game.owner);
        actionDone = false;
        // pendingAction is set here and is not cleared by onSuccess or onFailure, so it stays 21
        // afterwards.
        pendingAction = 21;
        SmsSender.sendSms(this, Game.friendText, number);
    }

    public final void onCancel()
    {
        Display.getDisplay(game.owner.midlet).setCurrent(game.owner);
        // Cancelling the number form returns to page 0, not to page 21 where the send began.
        selectRow(0);
    }
}
