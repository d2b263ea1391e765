package net.pelsatra.satellitemenus;

/**
 * Degree Provider interface. Should be implemented to place submenu items in
 * desired position. e.g.: 4 equal sided submenu items will take place on east,
 * west, south, north directions.
 */
public interface IDegreeProvider {
	/**
	 * Degree provider method.
	 * 
	 * @param childCount
	 *            number of sub menu items.
	 * @param expandAngle
	 *            expand angle.
	 * @param offsetAngle
	 *            submenu angle offset(bearing offset).
	 * @return sub menu bearings.
	 */
	int[] getDegrees(int childCount, int expandAngle, int offsetAngle);

}
