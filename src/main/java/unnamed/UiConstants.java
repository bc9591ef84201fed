/*
 * Holds the shared system fonts and the translation from device key codes to the game's bit-flag
 * key set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Shared fonts and key code mapping.
 */
public class UiConstants {
    /**
     * All three are medium system fonts. menuFont and titleFont are identical, and only
     * infoFont differs, in style.
     */
    public final static Font menuFont;
    public final static Font titleFont;
    public final static Font infoFont;

    static {
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        infoFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * Maps a device key code to the game's key bit flag, or 0 if unmapped.
     */
    public static final int toKeyFlag(int keyCode) {
        int flag = 0;
        // Digit keys 0 to 9 map to single consecutive bits from 128 (1<<7) to 65536 (1<<16), and
        // star and pound to the next two bits, 131072 and 262144.
        switch (keyCode) {
            // Some codes, such as -10, -6, -7 and 65533, map to values with several bits set. For
            // example, 1048577 and 524289 both contain the value 1, so a test of that bit matches
            // either key.
            case -10:
                flag = 1048577;
                break;
            case -6:
                flag = 524289;
                break;
            case -5:
                flag = 4;
                break;
            case -7:
                flag = 4718594;
                break;
            case -1:
                flag = 8;
                break;
            case -2:
                flag = 16;
                break;
            case -3:
                flag = 32;
                break;
            case -4:
                flag = 64;
                break;
            case Canvas.KEY_POUND:
                flag = 262144;
                break;
            case Canvas.KEY_STAR:
                flag = 131072;
                break;
            case Canvas.KEY_NUM0:
                flag = 128;
                break;
            case Canvas.KEY_NUM1:
                flag = 256;
                break;
            case Canvas.KEY_NUM2:
                flag = 512;
                break;
            case Canvas.KEY_NUM3:
                flag = 1024;
                break;
            case Canvas.KEY_NUM4:
                flag = 2048;
                break;
            case Canvas.KEY_NUM5:
                flag = 4096;
                break;
            case Canvas.KEY_NUM6:
                flag = 8192;
                break;
            case Canvas.KEY_NUM7:
                flag = 16384;
                break;
            case Canvas.KEY_NUM8:
                flag = 32768;
                break;
            case Canvas.KEY_NUM9:
                flag = 65536;
                break;
            case 65533:
                flag = 6291458;
                break;
        }
        // An unlisted code returns 0, which has no flag bits set.
        return flag;
    }
}
