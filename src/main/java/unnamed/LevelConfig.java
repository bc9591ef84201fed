package unnamed;

public final class LevelConfig
{
    public int level;
    public int score;
    public int time;
    public int stars;

    /**
     * A saved game: level, score, lives (time) and ammo (stars). Level -1 is an empty slot.
     */
    public LevelConfig()
    {
        this.level = -1;
        this.score = 0;
        this.time = 0;
        this.stars = 0;
    }
}
