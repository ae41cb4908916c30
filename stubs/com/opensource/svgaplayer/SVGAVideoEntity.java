/*
 * Stand-in for the SVGA player's parsed animation: the renderer is not rebuilt, so it holds
 * nothing to draw.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
