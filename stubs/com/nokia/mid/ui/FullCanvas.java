/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a MIDP 2.0
 * Canvas that takes the whole screen. Nothing else of the Nokia API is called by the game.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Full-screen Canvas, lacking the real Nokia class's soft-key constants such as KEY_SOFTKEY1.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
