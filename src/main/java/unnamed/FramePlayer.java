package unnamed;

/**
 * Animates a frame counter up or down between a start and an end frame.
 * Direction is inferred from {@link #startFrame} and {@link #endFrame}. When
 * the end frame is reached, a looping player jumps back to the start frame;
 * otherwise it stops on the end frame.
 *
 * <p>Stepping is gated by a millisecond accumulator driven by
 * {@link #update(long)}.
 */
public final class FramePlayer {
    private boolean looping;
    public boolean playing;
    private int direction;
    private int duration;
    public int currentFrame;
    private int elapsed;
    private int startFrame;
    private int endFrame;

    /**
     * Builds an idle player with default settings.
     */
    public FramePlayer() {
        reset();
    }

    /**
     * Configures a new animation range. Current frame is set to the start and
     * the accumulator is cleared, but playing state is unchanged.
     *
     * @param start the starting frame index
     * @param end the ending frame index
     * @param durationMs milliseconds per step
     */
    public final void setRange(int start, int end, int durationMs) {
        this.startFrame = start;
        this.endFrame = end;
        this.duration = durationMs;
        this.currentFrame = start;
        this.elapsed = 0;
    }

    /**
     * Restores idle defaults. Resets duration to 130ms, direction to forward,
     * looping to off, playing to off and the frame range to 0-0.
     */
    public final void reset() {
        this.looping = false;
        this.playing = false;
        this.direction = 1;
        this.duration = 130;
        this.elapsed = 0;
        this.startFrame = this.endFrame = this.currentFrame = 0;
    }

    /**
     * Adds the elapsed time and takes at most one {@link #step()} once the
     * accumulated time exceeds the configured duration.
     *
     * @param elapsed elapsed milliseconds since last update
     * @return true when a step was taken and playback is still active
     */
    public final boolean update(long elapsed) {
        boolean stepped = false;
        try {
            if (this.playing) {
                this.elapsed = (int) (this.elapsed + elapsed);
                // Only one step per call even when the elapsed time covers several durations. The
                // remainder carries over, so a lag catches up one frame per call.
                if (this.elapsed > this.duration) {
                    step();
                    this.elapsed -= this.duration;
                    // Reports false on the step that ends a non-looping run.
                    stepped = this.playing;
                }
            }
        } catch (Exception e) {
            Logger.log(new StringBuffer().append("FramePlayer::update = ").append(e).toString());
        }
        return stepped;
    }

    /**
     * Starts playback from the start frame. The direction is forward when
     * end >= start. Calling while already playing is ignored.
     *
     * @param loop whether playback restarts at the start frame when reaching the end
     */
    public final void start(boolean loop) {
        if (this.playing) {
            return;
        }
        this.looping = loop;
        this.playing = true;
        this.elapsed = 0;
        if (this.endFrame >= this.startFrame) {
            this.direction = 1;
        } else {
            this.direction = -1;
        }
        this.currentFrame = this.startFrame;
    }

    /**
     * Stops playback and resets the current frame to 0.
     */
    public final void stop() {
        this.playing = false;
        this.elapsed = 0;
        // Resets to frame 0, not to the start frame.
        this.currentFrame = 0;
    }

    /**
     * Advances one frame towards the end frame. At the end, a looping player
     * jumps back to the start frame; otherwise playback stops.
     */
    public final void step() {
        // Multiplying by direction lets one comparison serve both directions. For example,
        // direction -1, current 5 and end 2 gives -5 < -2, so it steps to 4.
        if (this.direction * this.currentFrame < this.direction * this.endFrame) {
            this.currentFrame += this.direction;
        } else {
            if (this.looping) {
                // A looping player shows the start frame one step after the end frame, so the end
                // frame is held for one full duration before the wrap.
                this.currentFrame = this.startFrame;
            } else {
                this.currentFrame = this.endFrame;
                this.playing = false;
            }
        }
    }
}
