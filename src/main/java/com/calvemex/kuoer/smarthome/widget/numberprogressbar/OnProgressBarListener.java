package com.calvemex.kuoer.smarthome.widget.numberprogressbar;

/**
 * Implemented by callers that react to progress bar changes.
 */
public interface OnProgressBarListener {

    /**
     * Notify current progress and max when progress changes
     *
     * @param current current progress
     * @param max max progress
     */
    void onProgressChange(int current, int max);
}
