package unnamed;

public final class LevelConfig
{
    public int level;
    public int score;
    public int time;
    public int stars;

    /**
     * Defaults are level -1 and a spawn at the origin facing direction 0.
     */
    public LevelConfig()
    {
        this.level = -1;
        this.score = 0;
        this.time = 0;
        this.stars = 0;
    }
}
