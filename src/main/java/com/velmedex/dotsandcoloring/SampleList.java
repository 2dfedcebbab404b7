package com.velmedex.dotsandcoloring;

/**
 * The ActionBarSherlock theme that DotsandColoring sets before its content.
 */
public class SampleList {
	public static int THEME = R.style.Theme_Sherlock;
}
