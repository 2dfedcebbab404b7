package com.velmedex.dotsandcoloring;

/**
 * Doodle Me: the drawing screen on the animals, which DotsandColoring opens with
 * SELECTED_CATEGORY 3. Next and previous restart it with its own intent.
 */
public class BlackBoard extends CartoonsDrawing {
}
