package com.eabmobile.flash;

public class FlashLayout {
	/**
	 * Scales a flash stage to the screen, keeping its shape: to the screen's height first, then
	 * down to its width where it is still wider. Returns { height, width }.
	 */
	public static int[] fitToScreen(int width, int height) {
		float scale = (float) FlashConfig.screenHeight / height;
		if (width * scale > FlashConfig.screenWidth) {
			scale = (float) FlashConfig.screenWidth / width;
		}
		return new int[] { Math.round(height * scale), Math.round(width * scale) };
	}
}
