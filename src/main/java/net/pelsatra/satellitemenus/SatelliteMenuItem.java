package net.pelsatra.satellitemenus;

/**
 * A satellite menu item: the id reported on click and its image.
 */
public class SatelliteMenuItem {

	final int id;
	final int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}
}
