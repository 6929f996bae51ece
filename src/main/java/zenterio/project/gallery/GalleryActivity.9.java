package zenterio.project.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

	private class SlideFrameLayoutList {
		SlideFrameLayout mHandleFrameLayout;
		ArrayList<CustomImageViewList> mImageViewList = new ArrayList<CustomImageViewList>();;
		int id;
		String mLabelString;
		boolean bSelected;
		boolean bViewOnly;
		boolean bEnableOnTouch;

		public SlideFrameLayoutList(String label) {
			mLabelString = null;
			id = -1;
			bSelected = false;
			bViewOnly = false;
			bEnableOnTouch = true;

			// A null label leaves mLabelString null. A non-null label is stored as its own String
			// copy.
			if (label != null) {
				mLabelString = new String(label);
			}
		}
	}

	class customTextShadow {
		customTextShadow() {
			color = Color.BLACK;
			// Default shadow is black and offset 15 px right and 15 px down.
			shadowX = 15;
			shadowY = 15;
		}

		int color;
		int shadowX;
		int shadowY;
	}

	class customText {
		customText() {
			text = null;
			color = Color.BLACK;
			size = 10;
			face = null;
			facePos = 0;
			shadow = null;
		}

		String text;
		int color;
		int size;
		String face;
		int facePos;
		customTextShadow shadow;
	}

	private MyBitmap myBitmap;
	private String MARKET_PRO_URL = null;
	private boolean mFreeBuild = true;

	private ArrayList<Template> templates = new ArrayList<Template>();
	private int mCurTemplate = 0;
	private int mCurTemplatePolygon = 0;
	private boolean[] mCurTemplateSelectedPolygon = null;

	private List<String> fontNames = readAllFonts();
	private View.OnTouchListener gestureListener = null;

	private int lastTextColor = Color.BLACK;
	private int lastTextSize = 20;
	private int lastTextFacePos = 0;

	private ScreenDimension screenDimension = new ScreenDimension();

	private Button addTextFontSelectButton = null;
	private int selectedFont = 0;
	private EditText addTextEditText = null;
	private SizeChangeRelativeLayout addTextLayout = null;
	private TextSetup addTextTextSetup = null;
	private boolean addShadow = false;

	private FrameLayout advImageEditLayout = null;

	private Bitmap previewBitmap = null;
	private Bitmap photoGridBitmap = null;

	/**
	 * The first child of the content view must be a FrameLayout; every overlay screen is added to
	 * it.
	 */
	private void createAboutScreen() {
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		aboutScrollView = (ScrollView) getLayoutInflater().inflate(
				R.layout.about, null);
		mainLayout.addView(aboutScrollView);

		if (mFreeBuild) {
			((ImageView) findViewById(R.id.app_logo))
					.setImageResource(R.drawable.ic_launcher);
			((TextView) findViewById(R.id.author)).setText(getString(R.string.app_name) + " "
					+ getString(R.string.string_about_author));
			LinearLayout gotoMarketLayout = (LinearLayout) findViewById(R.id.gotoMarket);
			if (gotoMarketLayout != null) {
				gotoMarketLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW)
								.setData(Uri.parse(MARKET_PRO_URL));
						startActivity(Intent.createChooser(goToMarket,
								getString(R.string.string_about_getPhotoBoothPro)));
					}
				});
			}
		} else {
			((ImageView) findViewById(R.id.app_logo))
					.setImageResource(R.drawable.ic_launcher_pro);
			((TextView) findViewById(R.id.author)).setText(getString(R.string.app_name_pro) + " "
					+ getString(R.string.string_about_author));
			((LinearLayout) findViewById(R.id.gotoMarket))
					.setVisibility(View.GONE);
		}

		aboutScrollView.setOnTouchListener(gestureListener);

		Button returnButton = (Button) findViewById(R.id.returnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destroyAboutScreen();
			}
		});
		// show version number
		TextView version = (TextView) findViewById(R.id.versionText);
		// The version line and the email link are optional. Layouts without these views simply
		// skip them.
		if (version != null) {
			try {
				version.setText(getString(R.string.string_about_version)
						+ getPackageManager().getPackageInfo(getPackageName(),
								0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				// On failure, the version text keeps whatever the layout defines.
				e.printStackTrace();
			}
		}
		// enable contacting developer through email
		LinearLayout emailToLayout = (LinearLayout) findViewById(R.id.emailTo);
		if (emailToLayout != null) {
			emailToLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					String[] recipients = new String[] { "contact@mail.example" };
					emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"About Photo Booth");
					emailIntent.setType("text/plain");
					startActivity(Intent.createChooser(emailIntent,
							"Send your email in:"));
				}
			});
		}

		switchIn(aboutScrollView);
	}

	private ScrollView aboutScrollView = null;

	private void destroyAboutScreen() {
		// The screen is switched out before its view is removed. The field is then set to null so
		// the screen can be created again.
		switchOut(aboutScrollView);
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		mainLayout.removeView(aboutScrollView);
		aboutScrollView = null;
	}

	int MAX_WINDOW_WIDTH = 0;
	int MAX_WINDOW_HEIGHT = 0;

	private void createAdvImageEditScreen(String imageName, Polygon polygon) {
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(
				android.R.id.content)).getChildAt(0);

		advImageEditLayout = (FrameLayout) getLayoutInflater().inflate(
				R.layout.advanced_image_edit_window, null);
		mainLayout.addView(advImageEditLayout);
		// Returning true consumes every touch on the overlay, so taps never reach the grid views
		// underneath while the editor is open.
		advImageEditLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		String imageNameToEdit = new String(imageName);

		// Turns off touch handling on the other views for as long as the editor is up;
		// destroyAdvImageEditScreen turns it back on.
		setAllOnTouchEventEnableExclude(null, false, true);

		TextView description = (TextView) findViewById(R.id.editWindowDescriptionText);
		description.setText(getIDString(R.string.string_scaleImageDescription));

		final RotateZoomMoveImageView imageEditView = (RotateZoomMoveImageView) advImageEditLayout
				.findViewById(R.id.imageToEditView);
		imageEditView.setLiteEdit(true);
		RotateZoomMoveImageView editRegionView = (RotateZoomMoveImageView) advImageEditLayout
				.findViewById(R.id.editRegionView);

		// Works on a deep copy so that changes made in the editor never alter the polygon stored
		// in the template.
		Polygon[] polygonArray = new Polygon[1];
		polygonArray[0] = new Polygon();
		polygonArray[0].copy(polygon);

		Bitmap editRegionBitmap = createPolygonsBitmap(null, polygonArray, -1,
				true, 0x80FCD05A, Integer.MIN_VALUE, MAX_WINDOW_WIDTH, MAX_WINDOW_HEIGHT);

		// Integer division sets the center: a width of 481 gives x = 240, not 240.5.
		editRegionView.setImageBitmap(editRegionBitmap, new PointF(
				MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f, 1.0f,
				255, true, true, screenDimension);

		Bitmap imageBitmapToEdit = loadImageByPath(imageNameToEdit, -1, null,
				null);

		imageEditView.setImageBitmap(imageBitmapToEdit, new PointF(
				MAX_WINDOW_WIDTH / 2, MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f, 1.0f,
				255, true, false, screenDimension);

		// If the image could not be loaded, the overlay is torn down here, before any button gets
		// a listener. Tearing it down also turns touch handling back on.
		if (imageBitmapToEdit == null) {
			destroyAdvImageEditScreen();
			return;
		}

		Button discardEditButton = (Button) findViewById(R.id.discardEditButton);
		discardEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destroyAdvImageEditScreen();
			}

		});

		Button confirmEditButton = (Button) findViewById(R.id.confirmEditButton);
		confirmEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preview bitmap is created once, at full window size, and reused on every
				// later confirm. If that allocation fails, the confirm does nothing and the editor
				// stays open.
				if (previewBitmap == null) {
					previewBitmap = myBitmap.createBitmap(MAX_WINDOW_WIDTH,
							MAX_WINDOW_HEIGHT, Bitmap.Config.ARGB_8888);
					if (previewBitmap == null) {
						return;
					}
				}

				Bitmap imageBitmap = previewBitmap;
				// Clears the reused bitmap to fully transparent so that nothing from an earlier
				// edit shows through.
				imageBitmap.eraseColor(0);
				Canvas tempCanvas = new Canvas(imageBitmap);
				// Renders the view in its current rotated, zoomed and moved state, so the grid
				// receives exactly what the user sees.
				imageEditView.draw(tempCanvas);

				blitBitmapToPolygon(imageBitmap, photoGridBitmap,
						templates.get(mCurTemplate).polygons, mCurTemplatePolygon);
				((ImageView) findViewById(R.id.photoGridImageView))
						.setImageBitmap(photoGridBitmap);

				// Marks this polygon as filled. The array needs an entry for every polygon in the
				// current template.
				mCurTemplateSelectedPolygon[mCurTemplatePolygon] = true;
				destroyAdvImageEditScreen();
			}
		});

		switchIn(advImageEditLayout);
	}

	private void destroyAdvImageEditScreen() {
		switchOut(advImageEditLayout);
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		mainLayout.removeView(advImageEditLayout);
		advImageEditLayout = null;
	
		// Touch handling is turned back on only after the overlay has been removed.
		setAllOnTouchEventEnableExclude(null, true, false);
	}

	private void createAddTextScreen(final CustomImageViewList srcImg) {
		FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		addTextLayout = (SizeChangeRelativeLayout) getLayoutInflater().inflate(
				R.layout.add_text_layout, null);
		addTextFontSelectButton = (Button) addTextLayout
				.findViewById(R.id.selectFont);
		addTextTextSetup = new TextSetup(
				GalleryActivity.this,
				new TextSetup.OnColorChangedListener() {

					@Override
					public void colorChanged(int color) {
						lastTextColor = color;
						addTextEditText.setTextColor(lastTextColor);
					}
				}, new TextSetup.OnSizeChangedListener() {

					@Override
					public void sizeChanged(int size, String fontName) {
						lastTextSize = size;
						// The size is set in raw pixels, not scaled sp, so it matches the size
						// used when the text is drawn.
						addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								lastTextSize);
						// A font name that begins with "fonts/" is loaded from the app assets. Any
						// other name is loaded as a file path.
						if (fontNames.get(selectedFont).indexOf("fonts/") == 0) {
							addTextEditText.setTypeface(Typeface
									.createFromAsset(getAssets(),
											fontNames.get(selectedFont)));
						} else {

							addTextEditText.setTypeface(Typeface
									.createFromFile(fontNames.get(selectedFont)));
						}
						// Closing the setup panel after a size change restores the same controls
						// as the checkbox's hide branch.
						addTextTextSetup.setVisibility(View.GONE);
						addTextEditText.setVisibility(View.VISIBLE);
						addTextFontSelectButton.setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.confirmAddTextButton))
								.setVisibility(View.VISIBLE);
						((Button) findViewById(R.id.discardAddTextButton))
								.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.addTextDescription))
								.setVisibility(View.VISIBLE);
					}
				}, lastTextColor, lastTextSize, fontNames);
		addTextTextSetup.setFont(lastTextFacePos, lastTextSize, lastTextColor);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		addTextTextSetup.setVisibility(View.GONE);
		addTextLayout.addView(addTextTextSetup, lp);
		mainLayout.addView(addTextLayout);
		// Consumes all touches so the views under the add-text screen stay inert.
		addTextLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		((TextView) findViewById(R.id.addTextDescription))
				.setText(getIDString(R.string.string_addTextDescription));
		addTextEditText = (EditText) findViewById(R.id.addTextEdit);
		addTextEditText.setHint(getIDString(R.string.string_addTextHint));

		Button discardAddTextButton = (Button) findViewById(R.id.discardAddTextButton);
		discardAddTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destroyAddTextScreen();
			}

		});
		// The shadow option starts off every time this screen opens.
		addShadow = false;

		final CustomImageViewList imageToModify = srcImg;
		Button confirmAddTextButton = (Button) findViewById(R.id.confirmAddTextButton);
		confirmAddTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming empty text deletes the text being edited, if there is one. Otherwise
				// it just closes the screen.
				if (addTextEditText.getText().toString().length() == 0) {
					if (imageToModify != null) {
						removeImageView(imageToModify.mHandleImageView);
					}
					destroyAddTextScreen();
				} else {
					customText text = new customText();
					text.text = new String(addTextEditText.getText().toString());
					text.size = lastTextSize;
					text.color = lastTextColor;
					text.face = new String(fontNames.get(selectedFont));
					text.facePos = selectedFont;
					if (addShadow == true) {
						text.shadow = new customTextShadow();
					}

					// The chosen font is remembered so that the next add-text screen opens with
					// it.
					lastTextFacePos = text.facePos;
					if (imageToModify != null) {
						imageToModify.mText = text;
						updateImageViewList(null, imageToModify, false);
					} else {// create a new View
						// For a shadow, a second copy of the text in the shadow color is added
						// before the main text. It is offset by the shadow distance, so a center
						// of (240, 400) with the default 15/15 offset places it at (255, 415).
						if (addShadow == true) {
							customText sText = new customText();
							sText.text = new String(addTextEditText.getText()
									.toString());
							sText.size = lastTextSize;
							// text.shadow is never null here, because the same addShadow check
							// created it above.
							sText.color = text.shadow.color;
							sText.face = new String(fontNames.get(selectedFont));
							sText.facePos = selectedFont;

							CustomImageViewList newImage = newImageView(
									null,
									-1,
									sText,
									new PointF(MAX_WINDOW_WIDTH / 2
											+ text.shadow.shadowX,
											MAX_WINDOW_HEIGHT / 2
													+ text.shadow.shadowY),
									0.0f, 1.0f, 1.0f, 255, null);
							SlideFrameLayoutList layer = getCurrentActiveLayer();
							if (layer == null) {
								layer = newLayer(null);
							}
							addImageToLayer(newImage, layer);
						}
						CustomImageViewList newImage = newImageView(
								null,
								-1,
								text,
								new PointF(MAX_WINDOW_WIDTH / 2,
										MAX_WINDOW_HEIGHT / 2), 0.0f, 1.0f,
								1.0f, 255, null);
						SlideFrameLayoutList layer = getCurrentActiveLayer();
						if (layer == null) {
							layer = newLayer(null);
						}
						addImageToLayer(newImage, layer);
					}
					destroyAddTextScreen();
				}
			}
		});

		Button fontSelectinButton = (Button) mainLayout
				.findViewById(R.id.selectFont);
		fontSelectinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FontSelectionDialog fontSelectionDialog = new FontSelectionDialog(
						v.getContext(), fontNames);

				fontSelectionDialog
						.setOnFontChangedListener(new FontSelectionDialog.OnFontChangedListener() {
							@Override
							public void onFontChangedListener(int fontPos) {
								if (fontNames.get(fontPos).indexOf("fonts/") == 0) {
									addTextEditText.setTypeface(Typeface
											.createFromAsset(getAssets(),
													fontNames.get(fontPos)));
								} else {
									addTextEditText
											.setTypeface(Typeface
													.createFromFile(fontNames
															.get(fontPos)));
								}

								selectedFont = fontPos;
								addTextTextSetup.setFont(fontPos,
										lastTextSize, lastTextColor);
								fontSelectionDialog.dismiss();
							}
						});

				fontSelectionDialog.show();
			}
		});

		// When editing existing text, its color, size and font replace the last-used values, so
		// they also carry over to the next new text. srcImg.mText must not be null, and its
		// facePos must be a valid index into fontNames.
		if (srcImg != null) {
			lastTextColor = srcImg.mText.color;
			lastTextSize = srcImg.mText.size;
			lastTextFacePos = srcImg.mText.facePos;

			addTextEditText.setText(srcImg.mText.text);
			addTextEditText.setTextColor(srcImg.mText.color);
			addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					srcImg.mText.size);
			selectedFont = srcImg.mText.facePos;
			if (fontNames.get(srcImg.mText.facePos).indexOf("fonts/") == 0) {
				addTextEditText.setTypeface(Typeface.createFromAsset(
						getAssets(), fontNames.get(srcImg.mText.facePos)));
			} else {
				addTextEditText.setTypeface(Typeface.createFromFile(fontNames
						.get(srcImg.mText.facePos)));
			}
		} else {
			addTextEditText.setTextColor(lastTextColor);
			addTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					lastTextSize);

			selectedFont = lastTextFacePos;
			if (fontNames.get(lastTextFacePos).indexOf("fonts/") == 0) {
				addTextEditText.setTypeface(Typeface.createFromAsset(
						getAssets(), fontNames.get(lastTextFacePos)));
			} else {
				addTextEditText.setTypeface(Typeface
						.createFromFile(fontNames.get(lastTextFacePos)));
			}
		}

		CheckBox setupCheckBox = (CheckBox) findViewById(R.id.setupAddTextButton);
		setupCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The setup panel and the editing controls are never shown at the same time. Each
				// branch hides one group and shows the other.
				if (getViewVisibility(addTextTextSetup) == true) {
					addTextTextSetup.setVisibility(View.GONE);
					addTextEditText.setVisibility(View.VISIBLE);
					addTextFontSelectButton.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.confirmAddTextButton))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.discardAddTextButton))
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.addTextDescription))
							.setVisibility(View.VISIBLE);
				} else {
					// Syncs the panel with the current font, size and color before it is shown.
					addTextTextSetup.setFont(selectedFont, lastTextSize,
							lastTextColor);
					addTextTextSetup.setVisibility(View.VISIBLE);
					addTextEditText.setVisibility(View.GONE);
					addTextFontSelectButton.setVisibility(View.GONE);
					((Button) findViewById(R.id.confirmAddTextButton))
							.setVisibility(View.GONE);
					((Button) findViewById(R.id.discardAddTextButton))
							.setVisibility(View.GONE);
					((TextView) findViewById(R.id.addTextDescription))
							.setVisibility(View.GONE);

					// hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden because the edit field it was serving is now gone.
					imm.hideSoftInputFromWindow(
							addTextEditText.getWindowToken(), 0);
				}
			}

		});

		switchIn(addTextLayout);
	}

	class Polygon {
		int vertex;
		float points[] = null;
		boolean bSelected;

		public Polygon() {
			this.bSelected = false;
		}

		/**
		 * Allocates a new array of vertex * 2 floats, one x,y pair per vertex, so 4 vertices give
		 * 8 floats. src.points must hold at least that many entries.
		 */
		public void copy(Polygon src) {
			this.vertex = src.vertex;
			this.points = new float[this.vertex * 2];
			for (int i = 0; i < vertex * 2; i++) {
				this.points[i] = src.points[i];
			}
		}
	}

	class Template {
		Polygon polygons[] = null;
		String name = null;
	}

}
