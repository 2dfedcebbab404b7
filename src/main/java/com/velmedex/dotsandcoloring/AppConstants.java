package com.velmedex.dotsandcoloring;

/**
 * State shared by the screens: the settings read at start, the chosen category and drawing,
 * and the drawing level and pen width.
 */
public class AppConstants {
	/** Millennial Media banners instead of AdMob, from the settings' MMEDIA line. */
	public static boolean MMEDIA = false;
	/** Ads are requested as directed at children, from the settings' CHILD_DIRECTED line. */
	public static boolean CHILD_DIRECTED = false;
	/** Set once the settings have been read and refreshed. */
	public static boolean LOADED = false;
	/** The drawing that DotsDrawingPanel shows. */
	public static int currentIndex = 0;
	/** The drawing chosen within the category. */
	public static int DRAWING_INDEX = 0;
	/** 0 Coloring, 1 Shapes, 2 Fruits, 3 animals (Doodle Me). */
	public static int SELECTED_CATEGORY = 0;
	public static int SELECTED_INDEX = 0;
	/** 1 easy (join the dots), 2 hard (freehand). */
	public static int LEVEL = 1;
	/** The pen slider's progress at the hard level; the stroke width is twice it. */
	public static int PEN_SCALE_PROGRESS = 5;
}
