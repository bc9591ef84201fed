/*
 * Describes an 18-entry image set read from one resource, with palette 144 and no transform for
 * every entry. Only entries 16 and 17 get image ids, 181 and 182; every other index gets -1 and no
 * image name.
 */
package unnamed;

public final class RockTileset extends IndexedImageLoader {

	public final short getCount() {
		return 18;
	}

	/**
	 * Every tile takes palette 144.
	 */
	public final short getPaletteId(final short index) {
		return 144;
	}

	public final String getSourceName() {
		return "/gfx/rock.bin";
	}

	public final String getImageName(final short index) {
		return null;
	}

	public final short getImageId(final short index) {
		// Indices 1, 7, 8 and 9 return -1, the same result as the default.
		switch (index) {
			case 1:
			case 7:
			case 8:
			case 9:
				return -1;
			case 16:
				return 181;
			case 17:
				return 182;
		}
		return -1;
	}

	public final short getTransform(final short index) {
		return 0;
	}

}
