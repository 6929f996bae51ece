package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts GalleryActivity the way Android does, on a host that has the device paths a phone has:
 * /system/fonts (provided by .ci/run) and /data/data/zenterio.project.gallery, linked here to the
 * app's data folder under Robolectric so that SHARED_PREF_PATH finds the preference files. Then
 * drives it as a person would (keys, clicks, menu rows, dialogs) and reads what it shows.
 */
final class GalleryTestSupport {
	private GalleryTestSupport() {
	}

	static ActivityController<GalleryActivity> start() throws IOException {
		Path link = Paths.get("/data/data/zenterio.project.gallery");
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());

		ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
		settle();
		return controller;
	}

	/** The configuration of a later run (no About, notification or rate-us), to add to and commit. */
	static SharedPreferences.Editor laterRun() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("firstrun", false)
				.putBoolean("rated", true).putBoolean("notification", false).putString("version", "1.0");
	}

	/** A later run that reopens project "p"; the menu opens. */
	static GalleryActivity startLaterRun() throws IOException {
		laterRun().putString("curProject", "p").commit();
		return start().get();
	}

	/** First run: leaves About, the notification and rate-us (it comes at random) with their close buttons. */
	static void closeFirstRunScreens(Activity a) {
		click(a, R.id.returnButton);
		click(a, R.id.dismissButton);
		if (a.findViewById(R.id.notNowButton) != null) {
			click(a, R.id.notNowButton);
		}
	}

	/** First run, its screens closed, then the "New Project" tile (the last). */
	static GalleryActivity startNewProject() throws IOException {
		GalleryActivity a = start().get();
		closeFirstRunScreens(a);
		click(tile(a, ((ViewGroup) a.findViewById(R.id.projectGridView)).getChildCount() - 1));
		return a;
	}

	/** The preview of tile i of the project grid. */
	static View tile(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.projectGridView)).getChildAt(i).findViewById(R.id.projectPreviewImage);
	}

	/**
	 * A second of the phone's time. Robolectric draws no frames, so a view animation never ends
	 * there, and a screen switched out (GONE) that keeps its slide would still take touches
	 * (View.canReceivePointerEvents); the slides a frame would have ended by now are ended here.
	 */
	static void settle() {
		PickerTouch.idle(1000);
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			endSlides(root);
		}
	}

	private static void endSlides(View v) {
		Animation slide = v.getAnimation();
		if (slide != null && slide.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation()) && slide.hasEnded()) {
			v.clearAnimation();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			endSlides(((ViewGroup) v).getChildAt(i));
		}
	}

	static void click(View v) {
		v.performClick();
		settle();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** Clicks this button of the alert dialog shown last. */
	static void answer(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
	}

	/** The window's top view, where the system delivers keys and touches. */
	static View window(Activity a) {
		return a.getWindow().getDecorView();
	}

	static void key(Activity a, int code) {
		window(a).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		window(a).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	static boolean menuOpen(Activity a) {
		return a.findViewById(R.id.menuList).isEnabled();
	}

	static int menuRowOf(Activity a, int label) {
		GenericMenuListView list = a.findViewById(R.id.menuList);
		for (int i = 0; i < list.getCount(); i++) {
			if (a.getString(label).equals(((GenericMenuListView.Item) list.getItemAtPosition(i)).text)) {
				return i;
			}
		}
		throw new AssertionError("no menu row " + a.getString(label));
	}

	/** Clicks the menu row at this position and leaves the main looper as it is. */
	static void clickMenuRow(Activity a, int position) {
		GenericMenuListView list = a.findViewById(R.id.menuList);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void menuRow(Activity a, int position) {
		clickMenuRow(a, position);
		settle();
	}

	/** Clicks the menu row with this label. */
	static void menu(Activity a, int label) {
		menuRow(a, menuRowOf(a, label));
	}

	/** The main layout, which the screens are added over; the last is on top. */
	static ViewGroup screens(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The top screen added over the main layout. */
	static ViewGroup overlay(Activity a) {
		ViewGroup root = screens(a);
		return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
	}

	/** The layers, bottom first. */
	static ViewGroup layers(Activity a) {
		return a.findViewById(R.id.main);
	}

	static ViewGroup layer(Activity a, int i) {
		return (ViewGroup) layers(a).getChildAt(i);
	}

	/** Images of every layer, bottom layer first. */
	static List<RotateZoomMoveImageView> images(Activity a) {
		List<RotateZoomMoveImageView> images = new ArrayList<>();
		for (int i = 0; i < layers(a).getChildCount(); i++) {
			for (int j = 0; j < layer(a, i).getChildCount(); j++) {
				images.add((RotateZoomMoveImageView) layer(a, i).getChildAt(j));
			}
		}
		return images;
	}

	static int background(Activity a) {
		return ((ColorDrawable) a.findViewById(R.id.backgroundColorView).getBackground()).getColor();
	}

	/** The name of the library's first project. */
	static String projectName(Activity a) {
		return a.getSharedPreferences("library", 0).getString("project_0_name", null);
	}

	/** The stored data of the library's first project. */
	static SharedPreferences project(Activity a) {
		return a.getSharedPreferences(projectName(a), 0);
	}

	/** Where the app keeps project thumbnails and free drawings. */
	static File thumbnails() {
		return new File(Environment.getExternalStorageDirectory(), "ExampleMaker/PhotoBooth/thumbnail");
	}

	/** Where saved images and photo grids go. */
	static File album() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PhotoBooth");
	}

	/** Answers the gallery the app asked for an image: the result, and the image at uri. */
	static void pick(Activity a, int resultCode, Uri uri) {
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		Intent pick = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(a).receiveResult(request.intent, resultCode, new Intent().setData(uri));
		settle();
	}

	/** Puts a plain file where this folder was, so that nothing can be written into it. */
	static void blocked(File folder) throws IOException {
		for (File f : folder.listFiles()) {
			f.delete();
		}
		folder.delete();
		folder.createNewFile();
	}

	static Bitmap filled(int width, int height, int color) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Writes b to file in this format (JPEG at quality 95), its folder made. */
	static File save(Bitmap b, Bitmap.CompressFormat format, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(format, 95, out);
		}
		return file;
	}

	/** Font 2tech2 from the assets, the same font copied to a file, and another asset font. */
	static List<String> threeFonts() throws IOException {
		File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy.ttf");
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("fonts/2tech2.ttf");
				OutputStream out = new FileOutputStream(copy)) {
			in.transferTo(out);
		}
		return List.of("fonts/2tech2.ttf", copy.getPath(), "fonts/abuse.ttf");
	}

	static Bitmap decode(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
