/*
 * Builds a GenericMenuListView over a bare Activity with five rows (an action with an icon, a
 * header, layers L2 and L1, a last action), then presses its rows and option boxes through the
 * list and checks what the listeners receive and how the stored Items change. setUp rebuilds
 * mList, mAdapter and the two recording lists for every test, so each test starts from the same
 * rows and an empty call log. Touches go through PickerTouch.press in list coordinates, followed
 * by an idle so that delayed click handling runs before the asserts.
 */
package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static zenterio.project.gallery.PickerTouch.idle;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericMenuListViewTest {
	private GenericMenuListView mList;
	private GenericMenuListView.ViewAdapter mAdapter;
	/** "click pos:id" / "long pos" / "item pos" entries, in order. */
	private final List<String> mCalls = new ArrayList<>();
	/**
	 * Parent and view of each extended click, in the same order as the "click" entries of mCalls;
	 * long presses and item clicks add nothing here.
	 */
	private final List<Object[]> mArgs = new ArrayList<>();

	private GenericMenuListView.Item item(String text, int type) {
		// Item is an inner class of the list, so mList must already exist; item() is only usable
		// after setUp has built it.
		GenericMenuListView.Item it = mList.new Item();
		it.text = text;
		it.type = type;
		return it;
	}

	/** Rows as in the advanced menu: action, header, layers (newest first), a last action. */
	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mList = new GenericMenuListView(activity);
		mAdapter = mList.new ViewAdapter(activity);
		GenericMenuListView.Item projects = item("Projects", GenericMenuListView.NORMAL_ITEM);
		projects.resId = R.drawable.menu_icon_about;
		mAdapter.addItem(projects);
		mAdapter.addItem(item("Layers", GenericMenuListView.HEADER_ITEM));
		GenericMenuListView.Item l2 = item("L2", GenericMenuListView.LAYER_ITEM);
		l2.bActive = true;
		mAdapter.addItem(l2);
		GenericMenuListView.Item l1 = item("L1", GenericMenuListView.LAYER_ITEM);
		l1.bViewOnlyTure = true;
		mAdapter.addItem(l1);
		mAdapter.addItem(item("About", GenericMenuListView.NORMAL_ITEM));
		mList.setAdapter(mAdapter);
		// Returns false, and the tap test expects the plain item listener to run after this one
		// ("click 0:-1" then "item 0").
		mList.setOnExtendedItemClickListener((parent, view, pos, id) -> {
			mCalls.add("click " + pos + ":" + id);
			mArgs.add(new Object[] {parent, view});
			return false;
		});
		// Returns true, and the long-press test expects "long 0" alone, with no click entries
		// after it.
		mList.setOnExtendedItemLongClickListener((parent, view, pos, id) -> {
			mCalls.add("long " + pos);
			return true;
		});
		mList.setOnItemClickListener((parent, view, pos, id) -> mCalls.add("item " + pos));
		activity.setContentView(mList);
		// Runs pending main-looper work so the rows are laid out before view() reads the list's
		// children.
		idle(0);
	}

	private View view(int pos, int id) {
		// Children exist only for shown rows, so a position is offset by the first visible one;
		// with row 0 at the top, position 3 is child 3.
		return mList.getChildAt(pos - mList.getFirstVisiblePosition()).findViewById(id);
	}

	private GenericMenuListView.Item itemAt(int pos) {
		return (GenericMenuListView.Item) mAdapter.getItem(pos);
	}

	/** A finger on the middle of target, held for holdMs, sent through the list. */
	private void press(View target, long holdMs) {
		int[] t = new int[2];
		int[] l = new int[2];
		target.getLocationInWindow(t);
		mList.getLocationInWindow(l);
		// Window coordinates minus the list's own origin, plus half the size; a 40x20 target at
		// window (10, 200) in a list at (0, 50) gives (30, 160).
		float x = t[0] - l[0] + target.getWidth() / 2f;
		float y = t[1] - l[1] + target.getHeight() / 2f;
		PickerTouch.press(mList, x, y, holdMs);
		// A second of phone time, enough for a 1500 ms long press and for posted click callbacks
		// to finish.
		idle(1000);
	}

	private int visibility(int pos, int id) {
		return view(pos, id).getVisibility();
	}

	private boolean checked(int pos, int id) {
		return ((CheckBox) view(pos, id)).isChecked();
	}

	@Test
	public void rowsShowOptionBoxesOnlyForLayersFromTheirStoredState() {
		// Row 2 is the first layer: no up box. Row 3 is the last layer (size - 2): no down box.
		assertEquals(View.INVISIBLE, visibility(2, R.id.levelUpCheckbox));
		assertEquals(View.VISIBLE, visibility(2, R.id.levelDownCheckbox));
		assertEquals(View.VISIBLE, visibility(3, R.id.levelUpCheckbox));
		assertEquals(View.INVISIBLE, visibility(3, R.id.levelDownCheckbox));
		for (int pos = 2; pos <= 3; pos++) {
			for (int id : new int[] {R.id.itemOption, R.id.deleteCheckbox, R.id.viewOnlyCheckbox, R.id.invisibleCheckbox})
				assertEquals(View.VISIBLE, visibility(pos, id));
			// Neither layer sets bVisibilityTrue, and the disabled-list test expects it true by
			// default, so both boxes show as checked.
			assertTrue(checked(pos, R.id.invisibleCheckbox));
			assertFalse(checked(pos, R.id.deleteCheckbox));
			assertEquals(pos == 3, checked(pos, R.id.viewOnlyCheckbox));
			// Only L2 is bActive, and only its label is expected in yellow.
			assertEquals(pos == 2, ((TextView) view(pos, R.id.layerText)).getCurrentTextColor() == Color.YELLOW);
		}
		assertTrue("restoring a box reports nothing", mCalls.isEmpty());

		assertEquals(View.GONE, visibility(0, R.id.itemOption));
		assertEquals(View.VISIBLE, visibility(0, R.id.itemResId));
		assertEquals(View.GONE, visibility(4, R.id.itemResId));
		assertEquals(View.GONE, visibility(1, R.id.itemOption));
		assertFalse(mAdapter.isEnabled(1));
		assertFalse(mAdapter.isEnabled(-1));
	}

	@Test
	public void tapOnARowReportsItsPositionAsAnExtendedClick() {
		press(view(0, R.id.layerText), 0);
		assertEquals(List.of("click 0:-1", "item 0"), mCalls);
		// A row tap reports a null parent, while a box tap passes the list and the box itself.
		assertNull(mArgs.get(0)[0]);

		mCalls.clear();
		press(view(3, R.id.layerText), 0);
		assertTrue(mCalls.toString(), mCalls.contains("click 3:-1"));

		mCalls.clear();
		press(view(1, R.id.layerText), 0);
		assertFalse("header rows are no menu action", mCalls.contains("item 1"));
	}

	@Test
	public void tapOnABoxSetsTheFlagAndReportsRowAndOptionCode() {
		CheckBox delete = (CheckBox) view(3, R.id.deleteCheckbox);
		press(delete, 0);
		press(view(3, R.id.viewOnlyCheckbox), 0);
		press(view(3, R.id.invisibleCheckbox), 0);
		press(view(3, R.id.levelUpCheckbox), 0);
		// The level-down box is pressed on row 2 because row 3, the last layer, hides its own.
		press(view(2, R.id.levelDownCheckbox), 0);

		assertEquals(List.of("click 3:" + GenericMenuListView.DELETE, "click 3:" + GenericMenuListView.VIEWONLY,
				"click 3:" + GenericMenuListView.VISIBILITY, "click 3:" + GenericMenuListView.LEVELUP,
				"click 2:" + GenericMenuListView.LEVELDOWN), mCalls);
		assertSame(mList, mArgs.get(0)[0]);
		assertSame(delete, mArgs.get(0)[1]);
		GenericMenuListView.Item l1 = itemAt(3);
		assertTrue(l1.bDeleteTrue);
		// Each press flips the flag: viewOnly and visibility were true and end false.
		assertFalse(l1.bViewOnlyTure);
		assertFalse(l1.bVisibilityTrue);
		assertTrue(l1.bLevelUpTrue);
		assertTrue(itemAt(2).bLevelDownTrue);
	}

	@Test
	public void boxesOnADisabledListChangeNothing() {
		mList.setEnabled(false);
		press(view(3, R.id.deleteCheckbox), 0);
		press(view(3, R.id.invisibleCheckbox), 0);
		assertTrue(mCalls.toString(), mCalls.isEmpty());
		assertFalse(itemAt(3).bDeleteTrue);
		assertTrue(itemAt(3).bVisibilityTrue);
	}

	@Test
	public void longPressReportsTheRow() {
		press(view(0, R.id.layerText), 1500);
		assertEquals(java.util.Arrays.asList("long 0"), mCalls);
	}

	@Test
	public void insertedLayerBecomesTheFirstLayerRow() {
		// Inserting at 2 pushes L2 to row 3; position 99 is past the end and is expected to
		// append, giving seven rows with End at 6.
		mAdapter.addItemAt(item("L3", GenericMenuListView.LAYER_ITEM), 2);
		mAdapter.addItemAt(item("End", GenericMenuListView.NORMAL_ITEM), 99);
		idle(0);
		assertEquals(7, mAdapter.getCount());
		assertEquals("L3", itemAt(2).text);
		assertEquals("End", itemAt(6).text);
		assertEquals(View.INVISIBLE, visibility(2, R.id.levelUpCheckbox));
		assertEquals(View.VISIBLE, visibility(3, R.id.levelUpCheckbox));

		// Removes the higher index first, so position 2 still names L3; five rows remain, and both
		// 5 and -1 give null.
		mAdapter.remove(6);
		mAdapter.remove(2);
		assertEquals("L2", itemAt(2).text);
		assertNull(mAdapter.getItem(5));
		assertNull(mAdapter.getItem(-1));
	}

	private static String fields(GenericMenuListView.Item it) {
		// Concatenates every Item field, so comparing two strings compares all of them at once.
		return it.resId + " " + it.text + " " + it.id + " " + it.type + " " + it.bVisibilityTrue + it.bViewOnlyTure
				+ it.bDeleteTrue + it.bLevelDownTrue + it.bLevelUpTrue + it.bActive;
	}

	@Test
	public void modifyAndCopyTransferEveryField() {
		GenericMenuListView.Item src = item("New", GenericMenuListView.LAYER_ITEM);
		src.resId = 7;
		src.id = 9;
		src.bVisibilityTrue = false;
		src.bViewOnlyTure = src.bDeleteTrue = src.bLevelDownTrue = src.bLevelUpTrue = src.bActive = true;

		GenericMenuListView.Item stored = itemAt(3);
		mAdapter.modify(3, src);
		// modify copies src into the stored Item in place rather than replacing the object in the
		// adapter.
		assertSame(stored, itemAt(3));
		assertEquals(fields(src), fields(stored));

		// The swap that moving a layer up or down performs.
		String before2 = fields(itemAt(2));
		// Three copies through tmp swap rows 2 and 3 field by field.
		GenericMenuListView.Item tmp = mList.new Item();
		mAdapter.copy(itemAt(2), tmp);
		mAdapter.copy(itemAt(3), itemAt(2));
		mAdapter.copy(tmp, itemAt(3));
		assertEquals(fields(src), fields(itemAt(2)));
		assertEquals(before2, fields(itemAt(3)));
		// Lets the list rebind, so row 2 shows the copied text.
		idle(0);
		assertEquals("New", ((TextView) view(2, R.id.layerText)).getText().toString());
	}
}
