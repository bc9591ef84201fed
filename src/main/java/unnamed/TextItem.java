/*
 * Holds a fixed string and draws it with either a platform Font or a BinImageFont, measuring its
 * width once at construction.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends TextSprite {

	private String text;
	
	public TextItem( String text, BinImageFont font, int color ) {
			
		super(font, color);
		this.text = text;
		width = font.stringWidth(text);
	}
	
	public final void draw( Graphics g, int xPos, int yPos, int align ) {
		
		if( font instanceof Font ) {
			
			g.setFont((Font)font);
			g.setColor(color);
			g.drawString(text, xPos, yPos, align);
		}
		else if( font instanceof BinImageFont ) {
			
			((BinImageFont)font).drawString(g, text, xPos, yPos, align);
		}
	}
}
