package zenterio.project.gallery;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
