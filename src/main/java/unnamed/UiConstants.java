package unnamed;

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
        // These calls discard their results and set no field.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        infoFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * Maps a device key code to the game's key bit flag, or 0 if unmapped.
     */
    public static final int toKeyFlag(int keyCode) {
        int rc = 0;
        switch (keyCode) {
            case -10:
                rc = 1048577;
                break;
            case -6:
                rc = 524289;
                break;
            case -5:
                rc = 4;
                break;
            case -7:
                rc = 4718594;
                break;
            case -1:
                rc = 8;
                break;
            case -2:
                rc = 16;
                break;
            case -3:
                rc = 32;
                break;
            case -4:
                rc = 64;
                break;
            case 35:
                rc = 262144;
                break;
            case 42:
                rc = 131072;
                break;
            case 48:
                rc = 128;
                break;
            case 49:
                rc = 256;
                break;
            case 50:
                rc = 512;
                break;
            case 51:
                rc = 1024;
                break;
            case 52:
                rc = 2048;
                break;
            case 53:
                rc = 4096;
                break;
            case 54:
                rc = 8192;
                break;
            case 55:
                rc = 16384;
                break;
            case 56:
                rc = 32768;
                break;
            case 57:
                rc = 65536;
                break;
            case 65533:
                rc = 6291458;
                break;
        }
        return rc;
    }
}
