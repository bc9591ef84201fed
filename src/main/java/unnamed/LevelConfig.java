package unnamed;

public final class LevelConfig
{
    public int level;
    public int score;
    public int lives;
    public int ammo;

    /**
     * A saved game: level, score, lives and ammo. Level -1 is an empty slot.
     */
    public LevelConfig()
    {
        this.level = -1;
        this.score = 0;
        this.lives = 0;
        this.ammo = 0;
    }
}
