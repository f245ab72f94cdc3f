/*
 * Drives the album screens and the growth-record writer in Robolectric against the stub server
 * that AppTestBase starts fresh for each test, and checks both what the screens show and what
 * lands in the server's store. Each test logs in through LoginTest, launches activities one by
 * one, presses their views, and uses waitFor so the network threads can answer before anything is
 * read. The helpers write a small test picture, look up an album record by name, unwrap a list's
 * header adapter, and press a view inside the latest dialog. Several waits poll a JsonObject or
 * JsonArray taken from the store only once, so they depend on the store changing that same object
 * in place.
 */
package net.obbelor.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.obbelor.teacher.entities.AddressBookEntity;
import net.obbelor.teacher.entities.AlbumInfoEntity;
import net.obbelor.teacher.entities.PhotoInfoEntity;
import net.obbelor.teacher.service.UploadGrowthMessageService;
import net.obbelor.teacher.service.UploadPhotoService;
import net.obbelor.teacher.utils.QiNiuManager;
import net.obbelor.teacher.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Albums and writing growth records, against the stub server. */
public class AlbumTest extends AppTestBase {

	/**
	 * Writes a 40x30 bitmap as a JPEG at quality 90 into the app's files directory and returns its
	 * path. The nanoTime in the name keeps files from one test apart, so the three picks in the
	 * upload test are separate files.
	 */
	static String picture() throws Exception {
		File file = new File(app().getFilesDir(), "p" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/**
	 * Returns the first record in the store's albums section with this name; the delete check
	 * expects null once no such album is left.
	 */
	static JsonObject album(String name) {
		return server.store.first("albums", "name", name);
	}

	/**
	 * The pull-to-refresh list carries header views, so getAdapter returns a
	 * HeaderViewListAdapter. Counting the wrapped adapter leaves the header rows out of album
	 * counts.
	 */
	static ListAdapter albums(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Looks the id up in whichever dialog was shown last, so it has to come after the action that
	 * opens that dialog.
	 */
	static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void albumsOfTheSchoolThenOfOneClass() {
		LoginTest.logIn("13800000002", "654321");
		AlbumClassActivity albums = launch(AlbumClassActivity.class);
		ListView list = ((PullToRefreshListView) albums.findViewById(R.id.ptr_listview)).getRefreshableView();
		// The adapter is checked for null first because the list may not have one until the first
		// answer comes back.
		waitFor(() -> list.getAdapter() != null && albums(list).getCount() == 2);
		albums.findViewById(R.id.tvTitle).performClick();
		ListView classes = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("all classes, 小一班, 中二班", 3, classes.getCount());
		// Position 2 is the third popup row, after the all-classes row and the first class, so it
		// filters the list down to that class's single album.
		classes.performItemClick(null, 2, 2);
		waitFor(() -> albums(list).getCount() == 1);
		assertEquals("六一儿童节", ((AlbumInfoEntity) albums(list).getItem(0)).name);
	}

	@Test
	public void createRenameAndDeleteAnAlbum() {
		LoginTest.logIn("13800000001", "123456");
		// The cid extra 11 is expected to reach the created album record unchanged.
		CreateAlbumActivity create = launch(CreateAlbumActivity.class, new Intent(app(), CreateAlbumActivity.class).putExtra("cid", "11"));
		EditText name = (EditText) create.findViewById(R.id.et_albumname);
		// A name made only of spaces must keep the complete button disabled.
		name.setText("   ");
		assertFalse("a blank name cannot be sent", create.findViewById(R.id.btn_complete).isEnabled());
		name.setText("运动会");
		create.findViewById(R.id.btn_complete).performClick();
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		JsonObject created = album("运动会");
		assertEquals("11", created.get("cid").getAsString());

		// The upload service is made bindable before the timeline launches, so the timeline's
		// bindService reaches it.
		bindable(UploadPhotoService.class);
		AlbumPhotoTimelineActivity timeline = launch(AlbumPhotoTimelineActivity.class, shadowOf(create).getNextStartedActivity());
		TextView edit = (TextView) timeline.findViewById(R.id.tvEdit);
		assertEquals("编辑", edit.getText().toString());
		assertEquals("a teacher may edit", View.VISIBLE, edit.getVisibility());
		edit.performClick();
		// The edit sheet opens first, then choosing rename opens the input dialog, so the order of
		// these clicks matters.
		click(R.id.tvModifyAlbumName);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("秋季运动会");
		click(R.id.btn_ok);
		// Polls the record fetched before the rename; the new name shows only if the store updates
		// that object in place.
		waitFor(() -> "秋季运动会".equals(created.get("name").getAsString()));

		// Edit opens a new sheet; delete asks for confirmation, and once it is confirmed the
		// timeline finishes.
		timeline.findViewById(R.id.tvEdit).performClick();
		click(R.id.tvDeleteAlbum);
		click(R.id.btn_ok);
		waitFor(timeline::isFinishing);
		assertEquals(null, album("秋季运动会"));
	}

	@Test
	public void photosAddedThroughTheUploadServiceShowInTheAlbum() throws Exception {
		LoginTest.logIn("13800000001", "123456");
		bindable(UploadPhotoService.class);
		// Built by hand with id 1, so the test targets the seeded album without fetching it.
		AlbumInfoEntity spring = new AlbumInfoEntity();
		spring.id = "1";
		spring.name = "春游";
		AlbumPhotoTimelineActivity timeline = launch(AlbumPhotoTimelineActivity.class,
				new Intent(app(), AlbumPhotoTimelineActivity.class).putExtra("entity", spring));
		// The upload token must be present before pictures are picked, or the upload that follows
		// could not start.
		waitFor(() -> QiNiuManager.getInstance().isHasToken());
		// Flag 2 sends the selection back as a result, and 7 pictures are counted as already
		// chosen.
		CustomAlbumActivity picker = launch(CustomAlbumActivity.class, new Intent(app(), CustomAlbumActivity.class)
				.putExtra("album_from_flag", 2).putExtra("picture_selected_count", 7));
		for (int i = 0; i < 3; i++) {
			ToggleButton toggle = new ToggleButton(picker);
			toggle.setChecked(true);
			// Item clicks are fed straight to the picker with new views, since no picker grid rows
			// are laid out.
			picker.onItemClick(toggle, new ImageView(picker), i, picture(), true);
		}
		// Of the three picks only two end up in the album (photos reaches 2 below), and the toast
		// for the third carries the number 2.
		assertEquals("a tenth picture is refused", picker.getString(R.string.only_select) + 2 + picker.getString(R.string.num_picture),
				ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.btn_album_select).performClick();
		waitFor(picker::isFinishing);
		// The picker and the timeline were built separately, so the test hands the picker's result
		// to the timeline itself.
		timeline.onActivityResult(0, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		JsonArray photos = album("春游").getAsJsonArray("photos");
		waitFor(() -> photos.size() == 2);
		assertTrue(photos.get(0).getAsJsonObject().get("url").getAsString().contains("/qiniu/photo/"));
		GridView grid = ((PullToRefreshGridView) timeline.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		PhotoInfoEntity first = (PhotoInfoEntity) grid.getAdapter().getItem(0), second = (PhotoInfoEntity) grid.getAdapter().getItem(1);
		// Placeholder entries get their ids only after the server answers, so the test waits
		// before comparing them.
		waitFor(() -> !Utils.isEmptyString(first.id) && !Utils.isEmptyString(second.id));
		assertTrue("each placeholder gets its own id", !first.id.equals(second.id));

		// A new timeline loads the photos from the server rather than from the first screen's
		// placeholders.
		AlbumPhotoTimelineActivity reopened = launch(AlbumPhotoTimelineActivity.class,
				new Intent(app(), AlbumPhotoTimelineActivity.class).putExtra("entity", spring));
		GridView shown = ((PullToRefreshGridView) reopened.findViewById(R.id.pull_to_refresh_gridview)).getRefreshableView();
		waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 2);
		// The first photo's url is used for the disc cache check; kept is the second photo's id,
		// which must survive deleting the first.
		String url = ((PhotoInfoEntity) shown.getAdapter().getItem(0)).url, kept = ((PhotoInfoEntity) shown.getAdapter().getItem(1)).id;
		// Measuring and laying out the grid at 480x800 makes it build its cells, so images start
		// loading.
		shown.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		shown.layout(0, 0, 480, 800); // the grid shows it, so it is on disc
		shown.performItemClick(null, 0, 0);
		AlbumPhotoViewActivity viewer = launch(AlbumPhotoViewActivity.class, shadowOf(reopened).getNextStartedActivity());
		// Saving is pressed only once the image loader has the first photo's file in its disc
		// cache.
		waitFor(() -> ImageLoader.getInstance().getDiscCache().get(url).exists());
		viewer.findViewById(R.id.iv_save).performClick();
		assertEquals("saved with no DCIM/Camera folder yet", viewer.getString(R.string.picture_saved_success) + "系统相册",
				ShadowToast.getTextOfLatestToast());
		viewer.findViewById(R.id.ivDelete).performClick();
		// The positive button confirms deleting the photo being viewed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> photos.size() == 1);
		assertEquals(kept, photos.get(0).getAsJsonObject().get("id").getAsString());

		// With no active network the timeline must hide its loading view instead of waiting
		// forever.
		shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlbumPhotoTimelineActivity offline = launch(AlbumPhotoTimelineActivity.class,
				new Intent(app(), AlbumPhotoTimelineActivity.class).putExtra("entity", spring));
		assertEquals("offline: no endless loading", View.GONE, offline.findViewById(R.id.loadingview).getVisibility());
	}

	@Test
	public void recordWithAPhotoIsSentToTheChosenChildren() throws Exception {
		LoginTest.logIn("13800000001", "123456");
		bindable(UploadGrowthMessageService.class);
		// The count taken before sending lets the test find the new record at index before,
		// assuming records are appended.
		int before = section("growth").size();
		GrowupWritemsgActivity write = launch(GrowupWritemsgActivity.class);
		// The writer shows a photo sheet dialog as soon as it opens.
		assertTrue("the photo sheet has no title strip", ShadowDialog.getLatestDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		write.findViewById(R.id.btn_send).performClick();
		assertEquals("no child chosen yet", write.getString(R.string.select_students_please), ShadowToast.getTextOfLatestToast());

		ArrayList<String> pictures = new ArrayList<>();
		pictures.add(picture());
		Intent pick = new Intent(app(), GrowupSelectActivity.class).putExtra("from_flag", 2).putExtra("selectedPictureList", pictures);
		GrowupSelectActivity select = launch(GrowupSelectActivity.class, pick);
		ExpandableListView children = (ExpandableListView) select.findViewById(R.id.elv_children);
		waitFor(() -> children.getExpandableListAdapter() != null);
		select.findViewById(R.id.btn_select).performClick();
		Intent chosen = shadowOf(select).getNextStartedActivity();
		// Pressing select with no child ticked still starts the writer, with an empty ids extra.
		assertEquals("", chosen.getStringExtra("ids"));
		children.expandGroup(0);
		assertEquals("小一班's children only, no teachers", 3, children.getExpandableListAdapter().getChildrenCount(0));
		// Builds each child row of the first class and clicks the one whose name matches, ticking
		// that child.
		for (int i = 0; i < children.getExpandableListAdapter().getChildrenCount(0); i++)
			if (((AddressBookEntity) children.getExpandableListAdapter().getChild(0, i)).getName().equals("刘天天"))
				children.getExpandableListAdapter().getChildView(0, i, false, null, children).performClick();
		select.findViewById(R.id.btn_select).performClick();
		chosen = shadowOf(select).getNextStartedActivity();
		assertEquals("2002", chosen.getStringExtra("ids"));

		// The relaunched writer takes the chosen ids and the picture list from the select screen's
		// intent.
		write = launch(GrowupWritemsgActivity.class, chosen);
		((EditText) write.findViewById(R.id.et_msgcontent_gr)).setText("今天画了画");
		waitFor(() -> QiNiuManager.getInstance().isHasToken());
		write.findViewById(R.id.btn_send).performClick();
		// The confirm button of the mobile-data warning sends the record and closes the writer.
		click(R.id.btn_common_bottom_ok);
		assertTrue("sent on mobile data after the warning", write.isFinishing());
		waitFor(() -> section("growth").size() == before + 1);
		JsonObject record = section("growth").get(before).getAsJsonObject();
		assertEquals("今天画了画", record.get("content").getAsString());
		assertEquals("刘天天", record.getAsJsonArray("fromuid").get(0).getAsJsonObject().get("sname").getAsString());
		assertEquals(1, record.getAsJsonObject("expand").getAsJsonArray("pics").size());
		// Waits until the upload service has dropped this user's pending upload, so the feed
		// opened next sees the finished record.
		waitFor(() -> UploadGrowthMessageService.dbHelper.getGrowthUploadEntity("" + ObbelorApplication.uid) == null);

		GrowupActivity feed = GrowthTest.feed(11);
		ListView list = feed.findViewById(R.id.lv_growup);
		// Builds the first feed row and clicks its picture, which starts the picture viewer.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_info_picture).performClick();
		PhotoViewActivity viewer = launch(PhotoViewActivity.class, nextStarted(feed));
		waitFor(() -> viewer.findViewById(R.id.gesture_image).getVisibility() == View.VISIBLE);
		viewer.findViewById(R.id.iv_viewpager_save).performClick();
		assertEquals("the shown picture is saved", viewer.getString(R.string.picture_saved_success) + "系统相册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void childrenThatCannotBeFetchedLeaveTheFailureTextShown() {
		LoginTest.logIn("13800000001", "123456");
		// Ending the session on the server makes the children request fail for the still-stored
		// token.
		server.store.logout(ObbelorApplication.token); // the server drops the login
		// The test expects the failure text to replace the loading text while the loading layout
		// stays on screen.
		GrowupSelectActivity select = launch(GrowupSelectActivity.class, new Intent(app(), GrowupSelectActivity.class).putExtra("from_flag", 11));
		TextView info = select.findViewById(R.id.tv_loading_info);
		waitFor(() -> "数据加载失败，请稍后重试".equals(info.getText().toString()));
		assertEquals(View.VISIBLE, select.findViewById(R.id.loadingLayout).getVisibility());
	}
}
