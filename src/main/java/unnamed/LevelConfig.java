package unnamed;

public final class LevelConfig
{
    public int stage;
    public int spawnX;
    public int spawnY;
    public int spawnDir;

    /**
     * Defaults are stage -1 and a spawn at the origin facing direction 0.
     */
    public LevelConfig()
    {
        this.stage = -1;
        this.spawnX = 0;
        this.spawnY = 0;
        this.spawnDir = 0;
    }
}
