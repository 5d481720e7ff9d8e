package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API full-screen canvas, which no registry serves: a Canvas that puts
 * itself in full-screen mode. GameCanvas uses nothing else of it.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
