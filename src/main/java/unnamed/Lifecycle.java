package unnamed;

/**
 * Told how a background send ended.
 */
public interface Lifecycle
{
    public void onSuccess();

    public void onFailure();
}
