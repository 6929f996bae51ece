package zenterio.project.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts GalleryActivity the way Android does, on a host that has the device paths a phone has:
 * /system/fonts (provided by .ci/run) and /data/data/zenterio.project.gallery, linked here to the
 * app's data folder under Robolectric so that SHARED_PREF_PATH finds the preference files.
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

	/** Runs everything the main looper has due, slides and fades included. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
