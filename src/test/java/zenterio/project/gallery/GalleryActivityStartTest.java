package zenterio.project.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): a first run opens the menu and shows the project picker, the About
 * screen and the notification. The screen is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityStartTest {

	@Test
	public void firstRunShowsPickerAboutAndNotificationOverTheOpenMenu() throws Exception {
		Activity activity = GalleryTestSupport.start().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.projectLayout).getVisibility());
		assertTrue(activity.findViewById(R.id.menuList).isEnabled());
		assertTrue(activity.findViewById(R.id.returnButton).isShown());
		assertTrue(activity.findViewById(R.id.neverShowButton).isShown());

		Bitmap bitmap = PickerTouch.draw(activity.getWindow().getDecorView());
		File file = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file);
	}
}
