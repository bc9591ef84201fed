/*
 * Creates the top-level game state, a Game bound to the given view.
 */
package unnamed;

public final class GameFactory {

	public static final GameState create(final GameView gameHolder) {
		return new Game(gameHolder);
	}

}
