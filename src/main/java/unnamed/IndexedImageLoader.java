/*
 * Turns a list of keys into sprites, reusing sprites cached by the previous build. Callers add
 * keys with addKey and then call buildImages. It keeps the cached sprites whose keys are still
 * requested and asks the subclass for the image id, transform, palette and, when there is no
 * source name, the name of each missing key. It then loads those in one batch through
 * BinImageLoader and matches the results back to keys. The key list is dropped after every build,
 * so keys must be added again before each call.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public abstract class IndexedImageLoader {
    /**
     * Maps an Integer key to its Sprite, and is rebuilt on each build to hold only the keys
     * requested that time.
     */
    private Hashtable cache;
    public Vector keys;

    public IndexedImageLoader() {
        cache = new Hashtable();
        keys = null;
    }

    public final void clear() {
        cache.clear();
        keys = null;
    }

    public final short addKey(int i) {
        if (keys == null) {
            keys = new Vector();
        }
        // Negative values are read as signed bytes and shifted into 0-255, so -1 becomes 255. The
        // returned position is the index of this key's sprite in the array from buildImages, and a
        // duplicate key gets its own slot.
        int key = i < 0 ? 256 + i : i;
        int index = keys.size();
        keys.addElement(new Integer(key));
        return (short) index;
    }

    public final Sprite[] buildImages() {
        Sprite[] sprites = null;
        try {
            int imagesToLoad = 0;
            Hashtable actualCache = new Hashtable();
            sprites = new Sprite[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                Sprite sprite;
                // A cache hit moves into the new cache, while a miss is only counted so the batch
                // arrays can be sized.
                if ((sprite = (Sprite) this.cache.get(keys.elementAt(i))) != null) {
                    actualCache.put((Integer) keys.elementAt(i), sprite);
                    sprites[i] = sprite;
                } else {
                    imagesToLoad++;
                }
            }
            // Swapping in the new cache drops sprites whose keys were not requested this time.
            this.cache = actualCache;

            int[] paletteIds = new int[imagesToLoad];
            int[] transforms = new int[imagesToLoad];
            int[] imageIds = new int[imagesToLoad];
            int cursor = 0;
            String[] imageNames = null;
            Sprite[] loadedSprites;

            // Without a source name each image is loaded by its own name, otherwise every image
            // comes from the one named source. The two loader calls take their arrays in different
            // orders: ids, transforms, palettes and names versus source, palettes, ids and
            // transforms.
            if (getSourceName() == null) {
                imageNames = new String[imagesToLoad];
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] == null) {
                        imageIds[cursor] = getImageId(((Integer) keys.elementAt(i)).shortValue());
                        transforms[cursor] = getTransform(((Integer) keys.elementAt(i)).shortValue());
                        paletteIds[cursor] = getPaletteId(((Integer) keys.elementAt(i)).shortValue());
                        imageNames[cursor] = getImageName(((Integer) keys.elementAt(i)).shortValue());
                        cursor++;
                    }
                }
                loadedSprites = BinImageLoader.createMultibinImages(imageIds, transforms, paletteIds, imageNames);
            } else {
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] == null) {
                        imageIds[cursor] = getImageId(((Integer) keys.elementAt(i)).shortValue());
                        transforms[cursor] = getTransform(((Integer) keys.elementAt(i)).shortValue());
                        paletteIds[cursor] = getPaletteId(((Integer) keys.elementAt(i)).shortValue());
                        cursor++;
                    }
                }
                loadedSprites = BinImageLoader.createAllImages(getSourceName(), paletteIds, imageIds, transforms);
            }

            // imageNames is non-null exactly when the named-image branch ran, so this picks the
            // matching rule.
            if (imageNames == null) {
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] == null) {
                        short key = ((Integer) keys.elementAt(i)).shortValue();
                        short imageId = getImageId(key);
                        short transform = getTransform(key);
                        // Loaded sprites are matched back by their image id and transform, so two keys with
                        // equal ones get the same sprite.
                        for (int j = 0; j < loadedSprites.length; j++) {
                            // The loop does not stop at the first match, so with several matches
                            // the last loaded sprite is kept.
                            if (imageIds[j] == imageId && transforms[j] == transform) {
                                sprites[i] = loadedSprites[j];
                                cache.put((Integer) keys.elementAt(i), sprites[i]);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < sprites.length; i++) {
                    if (sprites[i] == null) {
                        short key = ((Integer) keys.elementAt(i)).shortValue();
                        short imageId = getImageId(key);
                        short transform = getTransform(key);
                        String imageName = getImageName(key);
                        for (int j = 0; j < loadedSprites.length; j++) {
                            // Names are compared with ==, so a match needs getImageName to return
                            // the same String instance it returned when the batch was built.
                            if (imageIds[j] == imageId && transforms[j] == transform && imageName == imageNames[j]) {
                                sprites[i] = loadedSprites[j];
                                this.cache.put((Integer) keys.elementAt(i), sprites[i]);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Clearing the cache after a failure makes the next build load every image again.
            sprites = null;
            cache.clear();
            Logger.log("BinImageWrapper::load = " + e);
        }
        // Runs on success and failure alike, including the case where no key was ever added.
        keys = null;
        return sprites;
    }

    public abstract short getCount();

    public abstract short getImageId(short i);

    public abstract short getPaletteId(short i);

    public abstract short getTransform(short i);

    public abstract String getSourceName();

    public abstract String getImageName(short i);
}
