/*
 * Runs one long scenario on the lesson player's child-profile dialog, using the course pack
 * PresentationHost installs and the helpers of FragmentCoursesTest. The dialog is opened from the
 * player's options menu through the parent gate, and its rows are read by index from its
 * llChildProfiles container. Each step depends on the one before it. The first child is moved to
 * day 2 and a second child "Ben" is added through the editor activity. Later steps switch, edit
 * and delete by row position, which the reordering has changed.
 */
package com.zallerex.littlereader.ui.custom;

import static com.zallerex.littlereader.presentation_module.PresentationHost.install;
import static com.zallerex.littlereader.ui.custom.FragmentCoursesTest.courses;
import static com.zallerex.littlereader.ui.custom.FragmentCoursesTest.settle;
import static com.zallerex.littlereader.ui.custom.FragmentCoursesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.entities.helpers.ChildProfileHelper;
import com.zallerex.littlereader.intents.IntentChildProfile;
import com.zallerex.littlereader.ui.activities.ActivityChildProfile;
import com.zallerex.littlereader.ui.activities.ActivityPlayback;
import com.zallerex.littlereaderandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The child profiles of the lesson player, and each child's own course progress. */
@RunWith(AppTestRunner.class)
public class ChildProfilesViewTest
{
	/** Add a child, reorder, switch children (each keeps its own day), open one for editing, delete. */
	@Test
	public void manageProfilesAndSwitch() throws Exception
	{
		install("com.example.lrt.course");
		ActivityController<ActivityPlayback> controller = Robolectric.buildActivity(ActivityPlayback.class).setup();
		ActivityPlayback activity = controller.get();
		FragmentCourses fragment = courses(activity);
		// The profile current at start; its id is compared later to find it again after Ben moves
		// ahead of it.
		int first = ChildProfileHelper.getCurrentProfileId();
		// Moves the first child to day 2, so later switches can show that each child keeps its own
		// day.
		fragment.getView().findViewById(R.id.btnNext).performClick();
		settle();
		assertEquals("Day 2", text(fragment, R.id.txtDay));
		Menu menu = shadowOf(activity).getOptionsMenu();

		// Edit, Add: the editor opens; back from it the dialog opens again, in edit mode, behind the gate
		ChildProfilesView view = open(menu);
		view.findViewById(R.id.btnEdit).performClick();
		view.findViewById(R.id.btnAdd).performClick();
		AppHost.pump();
		// Pausing and stopping the player stands in for leaving it for the editor, which startNext
		// then returns.
		controller.pause().stop();
		ActivityChildProfile editor = AppHost.startNext(activity);
		((EditText) editor.findViewById(R.id.edtChildName)).setText("Ben");
		editor.findViewById(R.id.btnSave).performClick();
		// Restarting and resuming the player reopens the dialog, which asks the gate again.
		controller.restart().resume();
		AppHost.answerParentGate(true);
		view = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ChildProfilesView.class);
		assertEquals(2, rows(view).getChildCount());

		// Ben moves before the first child; the order is kept when the dialog closes
		row(view, 1).findViewById(R.id.btnLeft).performClick();
		assertEquals("Ben", name(row(view, 0)));
		view.findViewById(R.id.btnDone).performClick();
		// a tap in default mode makes Ben current: his own course day, his name on the menu
		row(view, 0).findViewById(R.id.rootChildRowLayout).performClick();
		AppHost.pump();
		assertEquals("Ben", ChildProfileHelper.getCurrent().getChildName());
		assertEquals("Ben", menu.findItem(R.id.menu_childprofile).getTitle().toString());
		assertEquals("Day 1", text(fragment, R.id.txtDay));
		// Ben's sort key is now lower than the first child's, matching his place first in the
		// list.
		assertTrue(ChildProfileHelper.getById(first).getSortKey() > ChildProfileHelper.getCurrent().getSortKey());

		// back to the first child and its day
		view = open(menu);
		// After the reorder the first child is row 1.
		row(view, 1).findViewById(R.id.rootChildRowLayout).performClick();
		AppHost.pump();
		assertEquals(first, ChildProfileHelper.getCurrentProfileId());
		assertEquals("Day 2", text(fragment, R.id.txtDay));

		// in edit mode a tap opens that child in the editor
		view = open(menu);
		view.findViewById(R.id.btnEdit).performClick();
		// Ben's id is read from the row before the tap, to match it against the editor intent.
		int ben = ((ChildProfileRowView) row(view, 0)).getChildProfile().getId();
		row(view, 0).findViewById(R.id.rootChildRowLayout).performClick();
		AppHost.pump();
		IntentChildProfile edit = new IntentChildProfile(shadowOf(activity).getNextStartedActivity());
		assertTrue(edit.isEditMode());
		assertEquals(ben, edit.getProfileId());

		// delete takes a second tap; the last child stays
		controller.pause().resume();
		AppHost.answerParentGate(true);
		view = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ChildProfilesView.class);
		// The first tap on delete only arms it; the second removes Ben.
		row(view, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals(2, ChildProfileHelper.getAll().size());
		row(view, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, ChildProfileHelper.getAll().size());
		assertEquals(1, rows(view).getChildCount());
		// Two taps on the last child's delete are refused with a toast, and that child stays.
		row(view, 0).findViewById(R.id.btnDelete).performClick();
		row(view, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals(activity.getString(R.string.you_cant_remove_last_child_profile), ShadowToast.getTextOfLatestToast());
		assertEquals(first, ChildProfileHelper.getAll().get(0).getId());
	}

	/** The menu's child icon, through the parent gate. */
	private static ChildProfilesView open(Menu menu)
	{
		// Triggers the child icon's menu action, passes the gate, and finds the dialog's view in
		// the latest dialog.
		menu.performIdentifierAction(R.id.menu_childprofile, 0);
		AppHost.answerParentGate(true);
		return AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ChildProfilesView.class);
	}

	private static ViewGroup rows(ChildProfilesView view)
	{
		return (ViewGroup) view.findViewById(R.id.llChildProfiles);
	}

	/**
	 * Rows are the container's children in display order, so an index follows any reordering.
	 */
	private static ViewGroup row(ChildProfilesView view, int index)
	{
		return (ViewGroup) rows(view).getChildAt(index);
	}

	private static String name(ViewGroup row)
	{
		return ((TextView) row.findViewById(R.id.txtField)).getText().toString();
	}
}
