/*
 * ItemList lays out a grid of Drawables whose rows may differ in length. Each column is as wide as
 * its widest cell across all rows, and each row is as tall as its tallest cell, with fixed gaps
 * between columns and rows. draw turns the anchor into a top-left corner and places every cell at
 * its column and row offset, skipping cells whose visibility check fails.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends Drawable
{
    private int[] colWidths;
    private int[] rowHeights;

    private Drawable[][] cells;
    private int rowCount;
    /**
     * Length of the longest row; shorter rows simply leave their last columns empty.
     */
    private int maxCols;

    private int colGap;
    private int rowGap;

    public ItemList(Drawable[][] items, int colSpacing, int rowSpacing)
    {
        this.cells = items;
        this.colGap = colSpacing;
        this.rowGap = rowSpacing;

        this.rowCount = this.cells.length;
        this.maxCols = 0;

        for (int i = 0; i < this.rowCount; i++)
        {
            if (this.maxCols < this.cells[i].length)
            {
                this.maxCols = this.cells[i].length;
            }
        }

        this.rowHeights = new int[this.rowCount];
        this.colWidths = new int[this.maxCols];

        /*Compute total list dimensions, e.g width and height */
        for (int i = 0; i < this.maxCols; i++)
        {
            this.colWidths[i] = 0;
        }

        // Height is the sum of row heights plus the gaps; rows of 10 and 12 with a gap of 4 give
        // 26.
        this.height = 0;

        for (int row = 0; row < this.rowCount; row += 1)  /*for each row */
        {
            this.rowHeights[row] = 0;

            for (int col = 0; col < this.cells[row].length; col += 1)  /*for each col */
            {
                Drawable cell = this.cells[row][col];

                if (this.rowHeights[row] < cell.height)
                {
                    this.rowHeights[row] = cell.height;
                }

                if (this.colWidths[col] < cell.width)
                {
                    Logger.log("New col [" + col + "] m_width taken from [" + row + "] row id " + cell.width);
                    this.colWidths[col] = cell.width;
                }
            }
            this.height += this.rowHeights[row];
        }

        /*Add spacing */
        this.height += (this.rowCount - 1) * this.rowGap;

        // Width works the same way over columns: widths 30 and 50 with a gap of 6 give 86.
        this.width = 0;

        for (int i = 0; i < this.maxCols; i++)
        {
            this.width += this.colWidths[i];
        }

        this.width += (this.maxCols - 1) * this.colGap;
    }

    public final void draw(Graphics g, int x, int y, int anchor)
    {
        int left = x;
        int top = y;

        if ((anchor & Graphics.HCENTER) != 0)
        {
            left -= (width / 2);
        }
        else if ((anchor & Graphics.RIGHT) != 0)
        {
            left -= width;
        }

        if ((anchor & Graphics.VCENTER) != 0)
        {
            top -= (height / 2);
        }
        else if ((anchor & Graphics.BOTTOM) != 0)
        {
            top -= height;
        }

        /*Draw only the cells that are vertically in view */
        for (int row = 0, cellY = top; row < this.cells.length; row++)
        {
            // Cells are drawn top-left aligned within their slot, because the anchor was already
            // applied to the whole grid.
            for (int col = 0, cellX = left; col < this.cells[row].length; col++)
            {
                Drawable cell = this.cells[row][col];

                if (cell.isVisible(cellY, 0, 320))
                {
                    cell.draw(g, cellX, cellY, Graphics.TOP | Graphics.LEFT);
                }

                // The position advances even for skipped cells, so hidden cells keep their place
                // in the layout.
                cellX += (this.colWidths[col] + this.colGap);
            }
            cellY += (this.rowHeights[row] + this.rowGap);
        }
    }
}
