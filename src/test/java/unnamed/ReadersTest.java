/*
 * Checks helper classes straight from the test class path, plus a few calls into the running game
 * by reflection. The checks cover the CRC, image-entry decoding, sprite offsets under flips, text
 * wrapping, sprite drawing, a blocking gate and frame timing. Each test builds its own input, and
 * the tests share only the emulator view brought up once before them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on data made here (these classes load from the test class path).
 */
public class ReadersTest
{
    @BeforeClass
    public static void device() throws Exception
    {
        Emulator.view();
    }

    @Test
    public void pngChunksCarryTheStandardCrc() throws Exception
    {
        byte[] data = "IHDR any chunk bytes".getBytes("UTF-8");
        CRC32 crc = new CRC32();
        // Both sides checksum the same 10 bytes from offset 4, past the four-letter chunk type;
        // the int cast compares the low 32 bits of CRC32's long value.
        crc.update(data, 4, 10);
        assertEquals((int)crc.getValue(), Crc32.computeCrc(data, 4, 10));
    }

    @Test
    public void anImageEntryWithAClipHeaderBecomesAPngOfItsCells() throws Exception
    {
        // cell width 3, a header of one clip section (x 5, y 7), then two rows of palette indices
        byte[] entry = { 0, 3, 5, 1, 0, 5, 0, 7, 0, 1, 0, 0, 1, 0 };
        BinImageReader reader = BinImageReader.read(new DataInputStream(new ByteArrayInputStream(entry)), entry.length);
        assertEquals(2, reader.cellCount);
        assertEquals(5, reader.clipX);
        assertEquals(7, reader.clipY);
        // With transform 0 the image keeps the cell's 3 by 2 size.
        Image image = BinImageLoader.createImage(new byte[] { 10, 20, 30, 40, 50, 60 }, reader, 0);
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        // a quarter turn trades width and height
        assertEquals(2, BinImageLoader.createImage(new byte[] { 10, 20, 30, 40, 50, 60 }, reader, 4).getWidth());
    }

    @Test
    public void aTransparentIndexPastThePaletteLeavesTheImageOpaqueInItsOwnColours() throws Exception
    {
        // cell width 2, a header giving transparent index 3, one row of indices 0 and 1
        byte[] entry = { 0, 2, 2, 0, 3, 0, 1 };
        BinImageReader reader = BinImageReader.read(new DataInputStream(new ByteArrayInputStream(entry)), entry.length);
        Image image = BinImageLoader.createImage(new byte[] { 10, 20, 30, 40, 50, 60 }, reader, 0);
        int[] argb = new int[2];
        image.getRGB(argb, 0, 2, 0, 0, 2, 1);
        // Palette bytes 10, 20 and 30 give 0x0A, 0x14 and 0x1E, and alpha 0xFF on both pixels
        // shows index 3 made nothing transparent.
        assertArrayEquals(new int[] { 0xFF0A141E, 0xFF28323C }, argb);
    }

    @Test
    public void aFlipWithAColourEffectPlacesTheSpriteAsThePlainFlipDoes() throws Exception
    {
        // image 2 of /gui.bin is clipped at x 40: flipped, it sits at -40 with or without grayscale
        Object[] sprites = (Object[])Emulator.call(Emulator.type("BinImageLoader"), "createAllImages", "/gui.bin",
                new int[] { 0, 0 }, new int[] { 2, 2 }, new int[] { 1, 0x21 });
        // Both sprites use image 2; the second's code adds 0x20 to the plain 1, and its offset
        // must still match.
        assertEquals(-40, ((Short)Emulator.get(sprites[0], "offsetX")).intValue());
        assertEquals(-40, ((Short)Emulator.get(sprites[1], "offsetX")).intValue());
    }

    @Test(timeout = 20000)
    public void wrappingWithWordBreaksGivesAGlyphWiderThanTheWidthALineOfItsOwn() throws Exception
    {
        // With a width of 1 neither glyph fits, yet each still comes out as its own line, first
        // with the device font and then with the game's bitmap font.
        assertArrayEquals(new String[] { "a", "b" }, TextWrapper.wrapText("ab", Font.getDefaultFont(), 1, true));
        Emulator.menu(false);
        Class fontType = Emulator.type("BinImageFont");
        // The game's own TextWrapper and BinImageFont come through Emulator.type, so the method is
        // looked up and invoked by reflection with that font type in its signature.
        Method wrap = Emulator.type("TextWrapper").getMethod("wrapText", String.class, fontType, int.class, boolean.class);
        assertArrayEquals(new String[] { "a", "b" }, (String[])wrap.invoke(null, "ab", Emulator.get(Emulator.type("Game"), "imageFont"), 1, true));
    }

    @Test
    public void anImageSpriteDrawsItsImage() throws Exception
    {
        Image canvas = Image.createImage(3, 3);
        new ImageSprite(Image.createRGBImage(new int[] { 0xFFFF0000 }, 1, 1, false)).draw(canvas.getGraphics(), 1, 1, Graphics.TOP | Graphics.LEFT);
        int[] argb = new int[1];
        canvas.getRGB(argb, 0, 1, 1, 1, 1, 1);
        assertEquals(0xFF0000, argb[0] & 0xFFFFFF);
    }

    @Test
    public void aClosedGateHoldsThePassUntilItOpens() throws Exception
    {
        Gate gate = new Gate(false);
        gate.close();
        Thread passer = new Thread(gate::pass);
        passer.start();
        // After 200 ms the passer must still be held in pass on the closed gate, and open must
        // then let it finish within a second.
        passer.join(200);
        assertTrue(passer.isAlive());
        gate.open();
        passer.join(1000);
        assertFalse(passer.isAlive());
    }

    @Test
    public void aFramePlayerStopsOnItsLastFrameOrWrapsWhenLooping() throws Exception
    {
        FramePlayer once = new FramePlayer();
        once.setRange(0, 2, 100);
        once.start(false);
        // At 100 ms per frame, 100 ms does not yet change the frame but one more does, so update
        // returns true only past 100. A further 101 ms reaches frame 2, and the next update stays
        // there with playing off.
        assertFalse(once.update(100));
        assertTrue(once.update(1));
        assertEquals(1, once.currentFrame);
        assertTrue(once.update(101));
        assertFalse(once.update(101));
        assertEquals(2, once.currentFrame);
        assertFalse(once.playing);

        FramePlayer loop = new FramePlayer();
        loop.setRange(0, 1, 10);
        loop.start(true);
        // Two 11 ms steps over frames 0 to 1 go to frame 1 and then wrap back to 0, still playing.
        loop.update(11);
        loop.update(11);
        assertEquals(0, loop.currentFrame);
        assertTrue(loop.playing);
    }
}
