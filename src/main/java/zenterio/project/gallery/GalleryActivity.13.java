package zenterio.project.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GalleryActivity extends Activity {
    int MAX_WINDOW_WIDTH = 0;

    /**
     * This is used without a null check by the render method and by every preview listener, so it
     * must be set before any of them run.
     */
    private ColorFilter myColorFilter;

    // relative layout to store color filters
    private RelativeLayout colorFilterLayout = null;
    // color filter: gamma value
    private float gammaValue = 1.0f;
    // color filter: channel values
    private float redChannel = 1.0f,
                  greenChannel = 1.0f,
                  blueChannel = 1.0f;
    // color filter: color depth
    private int colorDepth = 1;

    // relative layout to store the color boost
    private RelativeLayout colorBoostLayout = null;
    // color boost: the channel type and increment percentage
    private int channelType = -1;
    /**
     * This holds the remapped boost value, not the raw picker value.
     */
    private float channelValue = 1.0f;

    // relative layout to store the image smoothing
    private RelativeLayout imageSmoothingLayout = null;
    // image smoothing: value
    private float smoothValue = 0;

    // relative layout to store the image sharpening
    private RelativeLayout imageSharpenLayout = null;
    // image sharpening: value
    private float sharpenValue = 0;

    // tint degree
    private int tintDegree = 0;

    /*************
     *
     * describe r,g,b channels as argument
     *
     *************
     */
    private class Colorize {
        // all channels
        float red, green, blue;

        // color depth
        int depth;

        /**
         * A zeroed Colorize has depth 0 and all channels 0, unlike the activity defaults of depth
         * 1 and channels 1.0.
         */
        Colorize() {
            depth = 0;
            blue = green = red = 0;
        }

        /**
         * A null source leaves every field at zero, the same as the no-argument constructor.
         */
        Colorize(Colorize s) {
            if (s != null) {
                red = s.red;
                green = s.green;
                blue = s.blue;
                depth = s.depth;
            }
        }
    }

    /**************
     *
     * Restore the instance state
     *
     **************
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v("GalleryActivity", "onRestoreInstanceState");
        // loadConfiguration runs after the superclass restore, so the configuration it loads is
        // applied after the view hierarchy has been restored.
        super.onRestoreInstanceState(savedInstanceState);
        // Always call the superclass so it can restore the view hierarchy
        // restore the states
        loadConfiguration();
    }

    /************
     *
     * render effects of using bitmap
     *
     * @param src         the source bitmap
     *
     * @param mode        the mode for the rendering
     *
     * @param type        if mode==color_boosting, it is the boosted channel
     *
     * @param depth       the gamma value, the degree of tinting, the percentage of boosting or
     *                    the smoothing/sharpening value, depending on the mode
     *
     * @param colorFilter if mode==color_filter, it is an object with all channel values and color depth
     *
     ***********
     */
    private Bitmap drawBitmapColorFilterBitmap(Bitmap src, int mode, int type, float depth, Colorize colorFilter) {
        // The result stays null when src is null or the mode is outside 0 to 12. Callers must
        // handle a null bitmap.
        Bitmap returnBitmap = null;

        if (src == null) {
            returnBitmap = null;
        } else {
            switch (mode) {
            case 0:
                // Gamma uses the same depth for all three channels.
                returnBitmap = myColorFilter.doGamma(src, depth, depth, depth, true, false);
                break;
            case 1:
                returnBitmap = myColorFilter.doInvertBitmap(src);
                break;
            case 2:
                // In mode 2 the depth argument is ignored, and colorFilter must be non-null
                // because its fields are read directly.
                returnBitmap = myColorFilter.createSepiaToningEffect(src, colorFilter.depth, colorFilter.red, colorFilter.green,
                        colorFilter.blue, true, false);
                break;
            case 3:
                returnBitmap = myColorFilter.doBoost(src, type, depth, true, false);
                break;
            case 4:
                returnBitmap = myColorFilter.doSmooth(src, depth, true, false);
                break;
            case 5:
                returnBitmap = myColorFilter.doSharpen(src, depth, true, false);
                break;
            case 6:
                returnBitmap = myColorFilter.doEngrave(src, true);
                break;
            case 7:
                returnBitmap = myColorFilter.doEmboss(src, true);
                break;
            case 8:
                returnBitmap = myColorFilter.doSobelOperator(src, true);
                break;
            case 9:
                // The cast truncates toward zero, so a depth of 45.9 tints by 45.
                returnBitmap = myColorFilter.doTintImage(src, (int) depth, true, false);
                break;
            case 10:
                returnBitmap = myColorFilter.doStretch(src, true);
                break;
            case 11:
                returnBitmap = myColorFilter.doSobelOperator(src, true);
                break;
            case 12:
                returnBitmap = myColorFilter.do3D(src, true);
                break;
            default:
                break;
            }
        }

        return returnBitmap;
    }

    /************
     *
     * Create the color filter screen
     *
     * @param handle     the handler of the current bitmap
     *
     * @param mode       current filtering mode
     *
     ***********
     */
    private void createColorFilterScreen(final CustomImageViewList handle, final int mode) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the color filter elements
        colorFilterLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.color_filter, null);
        // add the view to the main layout
        mainLayout.addView(colorFilterLayout);
        // make it non-clickable to those views that is covered by the color filter layout
        colorFilterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning true consumes every touch that reaches the overlay, so views
                // underneath never receive it; the overlay's own child controls still get their
                // touches first.
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,

                // add in the effect
                new ImageEffects(null, false, false, false, null, handle.effects.brightness,
                        handle.effects.bInvertColor, handle.effects.bStretch, handle.effects.bCartoonify, handle.effects.colorFilter,
                        handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave, handle.effects.b3d,
                        handle.effects.bEmboss, handle.effects.smooth, handle.effects.sharpening,
                        handle.effects.colorBoostChannel,
                        handle.effects.colorBoostPercentage, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            // The layout was already added to the main layout above, so it must be removed even
            // though switchIn was never called on this path.
            destroyColorFilterScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            final CustomImageViewList imageHandle = handle;
            final int filterMode = mode;
            // Mode 0 shows the brightness picker. Any other mode shows the channel picker and, on
            // confirm, saves a color filter.
            if (mode == 0) {
                // add the brightness picker onto the color filter layout
                android.widget.RelativeLayout.LayoutParams lp;
                final BrightnessPicker brightnessPicker = new BrightnessPicker(this, new BrightnessPicker.OnBrightnessChangedListener() {
                    public void brightnessChanged(int brightness) {
                        // retrieve the gamma value
                        gammaValue = (float) brightness / 128.0f;

                        // update for current view
                        testView.setImageBitmap(
                                myColorFilter.doGamma(testBitmap, gammaValue, gammaValue, gammaValue, false, true));
                    }
                }, 128);
                // The picker is anchored to the bottom centre of the overlay, below the preview.
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                colorFilterLayout.addView(brightnessPicker, lp);
            } else {
                // add the channel picker
                android.widget.RelativeLayout.LayoutParams lp;
                final ColorFilterPicker colorFilterPicker = new ColorFilterPicker(this, new ColorFilterPicker.OnChannelChangedListener() {
                    public void channelChanged(float r, float g, float b, int depth) {
                        // retrieve the values
                        colorDepth = depth;
                        redChannel = r;
                        greenChannel = g;
                        blueChannel = b;

                        // update for current view
                        testView.setImageBitmap(
                                myColorFilter.createSepiaToningEffect(testBitmap, depth, r, g, b, false, true));
                    }
                }, 128);
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                colorFilterLayout.addView(colorFilterPicker, lp);
            }

            // create the button for discard
            Button discardColorFilterButton = (Button) findViewById(R.id.discardColorFilterButton);
            discardColorFilterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyColorFilterScreen();
                }
            });

            // create the button for confirm
            Button confirmColorFilterButton = (Button) findViewById(R.id.confirmColorFilterButton);
            confirmColorFilterButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // check the mode of the color filtering
                    if (filterMode == 0) {
                        // save the gamma color effect for parent
                        imageHandle.effects.brightness = gammaValue;
                        // update the image view list
                        updateImageViewList(null, imageHandle, false);
                    } else {
                        // save the sepia effect with all channel values and depth for parent
                        imageHandle.effects.colorFilter = new Colorize();
                        imageHandle.effects.colorFilter.depth = colorDepth;
                        imageHandle.effects.colorFilter.red = redChannel;
                        imageHandle.effects.colorFilter.green = greenChannel;
                        imageHandle.effects.colorFilter.blue = blueChannel;
                        // update the image view list
                        updateImageViewList(null, imageHandle, false);
                    }
                    // destroy the view
                    destroyColorFilterScreen();
                }
            });

            // show the layout
            switchIn(colorFilterLayout);
        }
    }

    /******************
     *
     * Destroy the color filter screen
     *
     ** ****************
     */
    private void destroyColorFilterScreen() {
        // The layout is switched out before it is removed from the main layout, while it still has
        // a parent.
        switchOut(colorFilterLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(colorFilterLayout);

        // recycle the layout
        colorFilterLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /************
     *
     * Create the color boost screen
     *
     * @param handle     the handler of the current bitmap
     *
     ***********
     */
    private void createColorBoostScreen(final CustomImageViewList handle) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the color boost elements
        colorBoostLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.color_boost, null);
        // add the view to the main layout
        mainLayout.addView(colorBoostLayout);
        // make it non-clickable to those views that is covered by the color boost layout
        colorBoostLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,

                // add in the effect
                new ImageEffects(handle.effects.clipRegion, handle.effects.bVFlip, handle.effects.bHFlip, handle.effects.bIrregularScaled,
                        handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch,
                        handle.effects.bCartoonify,
                        handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave,
                        handle.effects.b3d, handle.effects.bEmboss, handle.effects.smooth, handle.effects.sharpening,
                        -1, 0.0f, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            // The layout was already added to the main layout above, so it must be removed even
            // though switchIn was never called on this path.
            destroyColorBoostScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            final CustomImageViewList imageHandle = handle;
            // add the channel picker
            android.widget.RelativeLayout.LayoutParams lp;
            // testBitmap was requested with boost channel -1 and 0 percent. Each preview applies
            // the picked boost to that bitmap, not on top of the boost already stored in the
            // handle.
            final ColorBoostPicker colorBoostPicker = new ColorBoostPicker(this, new ColorBoostPicker.OnChannelBoostChangedListener() {
                public void channelBoostChanged(int channel, float value) {
                    // retrieve the values
                    channelType = channel;

                    // The picker value is remapped before use: values above 1 keep only the part
                    // above 1 (1.5 becomes 0.5), and values up to 1 are stored negated (0.5
                    // becomes -0.5). The preview and the confirmed effect both use this remapped
                    // value.
                    if (value <= 1.0f) {
                        value = -1.0f * value;
                    } else {
                        value = value - 1.0f;
                    }
                    channelValue = value;

                    // update for current view
                    testView.setImageBitmap(myColorFilter.doBoost(testBitmap, channel, value, false, true));
                }
            });
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            colorBoostLayout.addView(colorBoostPicker, lp);

            // create the button for discard
            Button discardColorBoostButton = (Button) findViewById(R.id.discardColorBoostButton);
            discardColorBoostButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyColorBoostScreen();
                }
            });

            // create the button for confirm
            Button confirmColorBoostButton = (Button) findViewById(R.id.confirmColorBoostButton);
            confirmColorBoostButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // save the color boost effect for parent
                    imageHandle.effects.colorBoostChannel = channelType;
                    imageHandle.effects.colorBoostPercentage = channelValue;

                    // update the image view list
                    updateImageViewList(null, imageHandle, false);

                    // destroy the view
                    destroyColorBoostScreen();
                }
            });

            // show the layout
            switchIn(colorBoostLayout);
        }
    }

    /******************
     *
     * Destroy the color boost screen
     *
     ** ****************
     */
    private void destroyColorBoostScreen() {
        // The layout is switched out before it is removed from the main layout, while it still has
        // a parent.
        switchOut(colorBoostLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(colorBoostLayout);

        // recycle the layout
        colorBoostLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /************
     *
     * Create the image smoothing screen
     *
     * @param handle     the handler of the current bitmap
     *
     ***********
     */
    private void createImageSmoothingScreen(final CustomImageViewList handle) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the image smoothing elements
        imageSmoothingLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.image_smoothing, null);
        // add the view to the main layout
        mainLayout.addView(imageSmoothingLayout);
        // make it non-clickable to those views that is covered by the image smoothing layout
        imageSmoothingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,

                // add in the effect
                new ImageEffects(handle.effects.clipRegion, handle.effects.bVFlip, handle.effects.bHFlip, handle.effects.bIrregularScaled,
                        handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch,
                        handle.effects.bCartoonify,
                        handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave,
                        handle.effects.b3d, handle.effects.bEmboss, -1.0f, handle.effects.sharpening,
                        handle.effects.colorBoostChannel,
                        handle.effects.colorBoostPercentage, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            // The layout was already added to the main layout above, so it must be removed even
            // though switchIn was never called on this path.
            destroyImageSmoothingScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            // testBitmap was requested with smoothing -1, so the preview is not built on top of
            // the smoothing already stored in the handle.
            final CustomImageViewList imageHandle = handle;
            // add the seek bar onto the image smoothing layout
            android.widget.RelativeLayout.LayoutParams lp;
            final CustomNumericSeekBar seekBar = new CustomNumericSeekBar(this, new CustomNumericSeekBar.OnProgressChangedListener() {
                public void progressChanged(int value) {
                    // The bar runs from 0 to 3, so smoothValue ranges from -2 to 1. The bar's
                    // starting position of 3 corresponds to a value of 1.
                    smoothValue = value - 2;

                    // update for current view
                    testView.setImageBitmap(
                            myColorFilter.doSmooth(testBitmap, smoothValue, false, true));
                }
            }, 0, MAX_WINDOW_WIDTH);
            // The minimum and maximum are set before the value, so the starting value of 3 falls
            // inside the range.
            seekBar.setMin(0);
            seekBar.setMax(3);
            seekBar.setValue(3);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageSmoothingLayout.addView(seekBar, lp);

            // create the button for discard
            Button discardButton = (Button) findViewById(R.id.discardButton);
            discardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyImageSmoothingScreen();
                }
            });

            // create the button for confirm
            Button confirmButton = (Button) findViewById(R.id.confirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // save the smoothing effect for parent
                    imageHandle.effects.smooth = smoothValue;
                    // update the image view list
                    updateImageViewList(null, imageHandle, false);

                    // destroy the view
                    destroyImageSmoothingScreen();
                }
            });

            // show the layout
            switchIn(imageSmoothingLayout);
        }
    }

    /******************
     *
     * Destroy the image smoothing screen
     *
     ** ****************
     */
    private void destroyImageSmoothingScreen() {
        // The layout is switched out before it is removed from the main layout, while it still has
        // a parent.
        switchOut(imageSmoothingLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(imageSmoothingLayout);

        // recycle the layout
        imageSmoothingLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }

    /************
     *
     * Create the image sharpen screen
     *
     * @param handle     the handler of the current bitmap
     *
     ***********
     */
    private void createImageSharpenScreen(final CustomImageViewList handle) {
        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // retrieve the image sharpening elements
        imageSharpenLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.image_smoothing, null);
        // add the view to the main layout
        mainLayout.addView(imageSharpenLayout);
        // make it non-clickable to those views that is covered by the image sharpen layout
        imageSharpenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        // load the bitmap for reference
        final Bitmap testBitmap = loadImageByPath(
                handle.mNameString,
                handle.mResId,
                handle.mText,
                new ImageEffects(handle.effects.clipRegion, handle.effects.bVFlip, handle.effects.bHFlip, handle.effects.bIrregularScaled,
                        handle.effects.scaledPoints, handle.effects.brightness, handle.effects.bInvertColor, handle.effects.bStretch,
                        handle.effects.bCartoonify,
                        handle.effects.colorFilter, handle.effects.bRoundCorner, handle.effects.bBlur, handle.effects.bEngrave,
                        handle.effects.b3d, handle.effects.bEmboss, handle.effects.smooth, -1.0f,
                        handle.effects.colorBoostChannel,
                        handle.effects.colorBoostPercentage, handle.effects.tintDegree, handle.effects.bShadow));

        // If the bitmap could not be loaded, close the screen
        if (testBitmap == null) {
            // The layout was already added to the main layout above, so it must be removed even
            // though switchIn was never called on this path.
            destroyImageSharpenScreen();
        } else {
            // retrieve the testing view
            final ImageView testView = (ImageView) findViewById(R.id.testView);
            // display the current image view
            testView.setImageBitmap(testBitmap);

            // testBitmap was requested with sharpening -1, so the preview is not built on top of
            // the sharpening already stored in the handle.
            final CustomImageViewList imageHandle = handle;
            // add the seek bar onto the image sharpen layout
            android.widget.RelativeLayout.LayoutParams lp;
            final CustomNumericSeekBar seekBar = new CustomNumericSeekBar(this, new CustomNumericSeekBar.OnProgressChangedListener() {
                public void progressChanged(int value) {
                    // The bar runs from 0 to 3, so sharpenValue ranges from 9 to 12. The bar's
                    // starting position of 0 corresponds to 9.
                    sharpenValue = value + 9;

                    // update for current view
                    testView.setImageBitmap(
                            myColorFilter.doSharpen(testBitmap, sharpenValue, false, true));
                }
            }, 0, MAX_WINDOW_WIDTH);
            // The minimum and maximum are set before the value, so the starting value of 0 falls
            // inside the range.
            seekBar.setMin(0);
            seekBar.setMax(3);
            seekBar.setValue(0);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageSharpenLayout.addView(seekBar, lp);

            // create the button for discard
            Button discardButton = (Button) findViewById(R.id.discardButton);
            discardButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    destroyImageSharpenScreen();
                }
            });

            // create the button for confirm
            Button confirmButton = (Button) findViewById(R.id.confirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // save the sharpening effect for parent
                    imageHandle.effects.sharpening = sharpenValue;
                    // update the image view list
                    updateImageViewList(null, imageHandle, false);

                    // destroy the view
                    destroyImageSharpenScreen();
                }
            });

            // show the layout
            switchIn(imageSharpenLayout);
        }
    }

    /******************
     *
     * Destroy the image sharpen screen
     *
     ** ****************
     */
    private void destroyImageSharpenScreen() {
        // The layout is switched out before it is removed from the main layout, while it still has
        // a parent.
        switchOut(imageSharpenLayout);

        // retrieve the main frame layout
        FrameLayout mainLayout = (FrameLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mainLayout.removeView(imageSharpenLayout);

        // recycle the layout
        imageSharpenLayout = null;
        // enable the onTouch events for all views
        setAllOnTouchEventEnableExclude(null, true, false);
    }
}
