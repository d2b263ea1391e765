/*
 * Puts a main image button at the bottom centre. After addItems, one hidden image per item sits on
 * a half-circle above it, moved out from the centre by margins. Clicking the main button shows or
 * hides all items, turns the button 45 degrees while the menu is open, and then tells its listener
 * the state before the click. Clicking an item closes the menu and reports that item's id. The
 * rotated flag holds the open or closed state for the click handler and getIsRotated.
 */
package net.pelsatra.satellitemenus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Satellite menu: a main button at the bottom centre that opens and closes the
 * items on an arc above it. Degrees: 0 is left, 90 up, 180 right.
 */
public class SatelliteMenu extends FrameLayout {

	private static final int EXPAND_ANGLE = 180;

	/** Equal spacing over the expand angle. */
	private IDegreeProvider degreeProvider = new IDegreeProvider() {
		@Override
		public int[] getDegrees(int childCount, int expandAngle, int offsetAngle) {
			int[] degrees = new int[childCount];
			for (int i = 0; i < childCount; i++) {
				// Spreads items from offsetAngle across expandAngle in equal integer steps. For
				// example, five items over 180 get 0, 45, 90, 135 and 180. The max(1, …) keeps a
				// single item at offsetAngle instead of dividing by zero.
				degrees[i] = offsetAngle + expandAngle * i / Math.max(1, childCount - 1);
			}
			return degrees;
		}
	};

	private final int radius, itemSize;
	private final ImageView mainItem;
	private final List<View> itemViews = new ArrayList<View>();
	private boolean rotated;
	private IMainItemClickListener mainItemClickListener;
	private SateliteClickedListener itemClickListener;

	public SatelliteMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = (int) (100 * density);
		itemSize = (int) (48 * density);
		mainItem = new ImageView(context);
		mainItem.setImageResource(android.R.drawable.ic_input_add);
		LayoutParams lp = new LayoutParams(itemSize, itemSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// keeps room for the open arc when the menu wraps its content
		lp.setMargins(radius, radius, radius, 0);
		addView(mainItem, lp);
		mainItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before open or close flips rotated, so the listener gets the state from
				// before the click.
				boolean isOpen = rotated;
				if (isOpen) {
					close();
				} else {
					open();
				}
				if (mainItemClickListener != null) {
					mainItemClickListener.onClick(isOpen);
				}
			}
		});
	}

	public void addItems(List<SatelliteMenuItem> items) {
		// Angles are worked out from this call's items alone, starting at 0, which is the left end
		// of the arc.
		int[] degrees = degreeProvider.getDegrees(items.size(), EXPAND_ANGLE, 0);
		for (int i = 0; i < items.size(); i++) {
			final SatelliteMenuItem item = items.get(i);
			ImageView view = new ImageView(getContext());
			view.setImageResource(item.imgResourceId);
			view.setVisibility(GONE);
			double angle = Math.toRadians(degrees[i]);
			// Horizontal offset from the centre: 0 degrees gives -radius (left), 90 gives 0, and
			// 180 gives +radius.
			int dx = (int) Math.round(-radius * Math.cos(angle));
			LayoutParams lp = new LayoutParams(itemSize, itemSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			// Under centre gravity, a left margin moves a view right and a right margin moves it
			// left. So at 0 degrees, dx = -radius becomes a right margin of radius, and the item
			// sits radius to the left with a bottom margin of sin 0 = 0. At 90 degrees the bottom
			// margin is the full radius.
			lp.setMargins(Math.max(dx, 0), 0, Math.max(-dx, 0), (int) Math.round(radius * Math.sin(angle)));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
					if (itemClickListener != null) {
						itemClickListener.eventOccured(item.id);
					}
				}
			});
			itemViews.add(view);
			// Inserted at index 0, so items draw under the main button added earlier.
			addView(view, 0, lp);
		}
	}

	private void open() {
		rotated = true;
		for (View view : itemViews) {
			view.setVisibility(VISIBLE);
		}
		mainItem.setRotation(45);
	}

	public void close() {
		rotated = false;
		for (View view : itemViews) {
			view.setVisibility(GONE);
		}
		mainItem.setRotation(0);
	}

	/** @return true while the menu is open */
	public boolean getIsRotated() {
		return rotated;
	}

	public void setMainItemClick(IMainItemClickListener listener) {
		mainItemClickListener = listener;
	}

	public void setItemsOnTouchListener(SateliteClickedListener listener) {
		itemClickListener = listener;
	}

	public interface IMainItemClickListener {
		/** @param isOpen whether the menu was open before this click */
		void onClick(boolean isOpen);
	}

	public interface SateliteClickedListener {
		void eventOccured(int itemId);
	}
}
