/*
 * Applies color and filter effects to Android bitmaps. Most effects read a block of pixels into an
 * int array, transform each ARGB value and write the array back, either into the input bitmap when
 * bReuse is set or into a copy made through MyBitmap. In demo mode only the right half is read and
 * rewritten. Kernel effects set up a ConvolutionMatrix with weights, Factor and Offset and hand it
 * to ConvolutionMatrix.computeConvolution3x3. doSobelOperator, doStretch and do3D chain several of
 * these steps, and errorDialog reports a caught OutOfMemoryError or NullPointerException as a
 * toast.
 */
package zenterio.project.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;
import android.widget.Toast;

import java.nio.IntBuffer;

public class ColorFilter {
	/**
	 * PI and HALF_CIRCLE_DEGREE turn the tint angle from degrees into radians in doTintImage; PI
	 * is rounded to five decimals, so sin and cos of right angles come out slightly off 0 and 1.
	 */
	public static final double PI = 3.14159;
	public static final double FULL_CIRCLE_DEGREE = 360;
	public static final double HALF_CIRCLE_DEGREE = 180;
	public static final double RANGE = 256;
	private String TAG = "ColorFilter";
	/**
	 * Static, so each new ColorFilter replaces the context seen by every instance; MyBitmap,
	 * ConvolutionMatrix and errorDialog all read it.
	 */
	private static Context mContext;

	public ColorFilter(Context context) {
		mContext = context;
	}
	
	//do bitmap gamma
	public Bitmap doGamma(Bitmap original, double red, double green, double blue,boolean bReuse,boolean bDemo) {
		// Builds one 256-entry lookup table per channel, then maps every pixel through the tables.
		// The output is the input itself when bReuse is true, otherwise a MyBitmap copy. On a
		// caught error the method falls through and returns whatever bmOut held, possibly null or
		// an unmodified bitmap.
		Bitmap bmOut = null;
		try{
			
        // create output bitmap 		
        int iWidth = bDemo ? (original.getWidth()/2) : original.getWidth(); 
        int iHeight = original.getHeight();
        
        if(bReuse){
        	bmOut = original;
        }else{
        	MyBitmap bmp = new MyBitmap(mContext);
            bmOut = bmp.createBitmap(original);
            bmOut = bmp.copy(bmOut);
        }
        
        // get image size
        int width = iWidth;
        int height = iHeight;
        
        // constant value curve
        final int    MAX_SIZE = 256;
        final double MAX_VALUE_DBL = 255.0;
        final int    MAX_VALUE_INT = 255;
        final double REVERSE = 1.0;
        
        // gamma arrays
        int[] gammaR = new int[MAX_SIZE];
        int[] gammaG = new int[MAX_SIZE];
        int[] gammaB = new int[MAX_SIZE];
        
        
        // setting values for every gamma channels
        for(int i=0; i<MAX_SIZE; ++i) {
           // Each entry is 255 * (i/255)^(1/gamma), rounded by adding 0.5. With red = 2.0 and i =
           // 64: 64/255 = 0.251, whose square root is 0.501, and 0.501 * 255 + 0.5 gives 128.
           // Gammas above 1 brighten midtones and below 1 darken them. Math.min keeps entries
           // within 255.
           gammaR[i] = Math.min(MAX_VALUE_INT,
                             (int)((MAX_VALUE_DBL * Math.pow(i / MAX_VALUE_DBL, REVERSE / red)) + 0.5));
           gammaG[i] = Math.min(MAX_VALUE_INT,
                             (int)((MAX_VALUE_DBL * Math.pow(i / MAX_VALUE_DBL, REVERSE / green)) + 0.5));
           gammaB[i] = Math.min(MAX_VALUE_INT,
                             (int)((MAX_VALUE_DBL * Math.pow(i / MAX_VALUE_DBL, REVERSE / blue)) + 0.5));
        }
        
        int[] pix = new int[width*height];
        // In demo mode width is half the bitmap width and the read starts at x = width, so only
        // the right half is processed. The same x offset and stride are reused by setPixels so the
        // pixels land where they came from.
        original.getPixels(pix, 0, width, bDemo?width:0, 0, width, original.getHeight());
        	   
        // check every single pixel
   	    int a,r,g,b;
   	    int limit = pix.length;
   	    for(int i = 0; i < limit; i++) {
   	    		
        	// Alpha is copied unchanged and only the color channels go through the tables.
        	a = Color.alpha(pix[i]);
   	    	r = gammaR[Color.red(pix[i])];
   	    	g = gammaG[Color.green(pix[i])];
   	    	b = gammaB[Color.blue(pix[i])];
   	    	pix[i] = Color.argb(a,r,g,b);
   	    }
   	    bmOut.setPixels(pix, 0, iWidth, bDemo?iWidth:0, 0, iWidth, original.getHeight());
        return bmOut;
		}catch (OutOfMemoryError ex) {
        	// Logs the full source size, shows the out-of-memory toast and falls through to return
        	// bmOut.
        	Log.d(TAG, "Fail to allocate w=" + original.getWidth() + ", h=" + original.getHeight());
        	errorDialog(null);
        }catch(NullPointerException ex){
        	errorDialog(null);
        }
        return bmOut;
	}

	//do sepia filter
	public Bitmap createSepiaToningEffect(Bitmap original, int depth, double red, double green, double blue,boolean bReuse,boolean bDemo) {
		// Converts each pixel to a gray level, then shifts the channels by depth times each
		// per-channel weight to tint it. It uses the same output and demo handling as doGamma.
		Bitmap bmOut = null;
		try{
			
        // create output bitmap
        int iWidth = bDemo ? (original.getWidth()/2) : original.getWidth(); 
        int iHeight = original.getHeight();
       
      if(bReuse){
      	bmOut = original;
      }else{
      	MyBitmap bmp = new MyBitmap(mContext);
          bmOut = bmp.createBitmap(original);
          bmOut = bmp.copy(bmOut);
      }
        // get image size
        int width = iWidth;
        int height = iHeight;
        int gray, A, R, G, B;
        
        int[] pix = new int[width*height];
        original.getPixels(pix, 0, width, bDemo?width:0, 0, width, original.getHeight());
        
        // check every single pixel
   	    int limit = pix.length;
   	    for(int i = 0; i < limit; i++) {
   	    	
   	    	// get A, R, G, B values
   	    	A = Color.alpha(pix[i]);
   	    	R = Color.red(pix[i]);
   	    	G = Color.green(pix[i]);
   	    	B = Color.blue(pix[i]);
   	    	
   	    	// NTSC standard: Gray = (Red * 0.3) + (Green * 0.59) + (Blue * 0.11);
   	    	gray = (int)((0.3 * R) + (0.59 * G) + (0.11 * B));
   	    	
   	    	// calculate new pixel
   	    	R = gray;
   	    	G = gray;
   	    	B = gray;
   	    	// Trace: R=200, G=100, B=50 gives gray = 60 + 59 + 5.5 = 124. With depth 20 and red
   	    	// 1.0, R becomes 144. The checks that follow cap each channel at 255.
   	    	R = (int) (R + (depth * red));
   	    	if(R > 255) { R = 255; }
   	    	G = (int) (G + (depth * green));
   	    	if(G > 255) { G = 255; }
   	    	B = (int) (B + (depth * blue));
   	    	if(B > 255) { B = 255; }
   	    	
   	    	// apply new pixel color to output bitmap 		
   	    	pix[i] = Color.argb(A, R, G, B);
   	 	  }
     
	   // Runs only when the loop finished. The return below runs on both paths, so after a caught
	   // error the caller gets an unchanged or null bitmap.
	   bmOut.setPixels(pix, 0, iWidth, bDemo?iWidth:0, 0, iWidth, original.getHeight());
        } catch (OutOfMemoryError ex) {
        	Log.d(TAG, "Fail to allocate w=" + original.getWidth() + ", h=" + original.getHeight());
        	errorDialog(null);
        }catch(NullPointerException ex){
        	errorDialog(null);
        }
	        
        return bmOut;
	}
	
	
	//do bitmap invert
	public  Bitmap doInvertBitmap(Bitmap src) {
	    
		// Works in place: the returned bitmap is src itself, so src must be mutable and the
		// caller's bitmap is changed.
		Bitmap returnBitmap = src; 
		try{
			int[] pixData = new int[src.getWidth() * src.getHeight()];
	        int alpha, colorValueWithoutAlpha;
	        src.getPixels(pixData, 0, src.getWidth(), 0, 0, 
	                src.getWidth(), src.getHeight());
	        for (int i = 0; i < pixData.length; ++i) {
	            // Alpha is kept and the 24 color bits are flipped. For example 0x80102030 becomes
	            // 0x80EFDFCF.
	            alpha = pixData[i] & 0xFF000000;
	            colorValueWithoutAlpha = ~pixData[i] & 0x00FFFFFF;
	            pixData[i] = alpha | colorValueWithoutAlpha;
	        }
	        returnBitmap.setPixels(pixData, 0, src.getWidth(), 0, 0, 
	                src.getWidth(), src.getHeight()); 

		}catch(OutOfMemoryError ex){
			Log.d(TAG, "Fail to allocate w=" + src.getWidth() + ", h=" + src.getHeight());
        	errorDialog(null);
        }catch(NullPointerException ex){
        	errorDialog(null);
        }

        return returnBitmap;
	}
	
	//do bitmap gray scale
	public  Bitmap doGrayScale(Bitmap src,boolean bGrayscale){		
		// Redraws src onto a canvas over itself through a saturation matrix. Saturation 0 gives
		// gray and 1 is the identity, so false redraws the image unchanged. Canvas needs a mutable
		// bitmap, so src must be mutable.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap returnBitmap = src;
		Canvas c = new Canvas(returnBitmap);
		paint.setColorFilter(null);
		ColorMatrix cm = new ColorMatrix();
		if(bGrayscale)cm.setSaturation(0.0F);
		else cm.setSaturation(1.0F);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(src, 0, 0, paint);
		
		return returnBitmap;
	}
	
	//do bitmap boost
	public  Bitmap doBoost(Bitmap original, int type, float percent,boolean bReuse,boolean bDemo) {
	    
        Bitmap bmOut = null;
        // Multiplies one channel by 1 + percent. type 1 is red, 2 is green and 3 is blue, and any
        // other type writes the pixels back unchanged. Output and demo handling match doGamma.
        try{
          
        // create output bitmap
        int iWidth = bDemo ? (original.getWidth()/2) : original.getWidth(); 
        int iHeight = original.getHeight();
        

        
        if(bReuse){
        	bmOut = original;
        }else{
        	MyBitmap bmp = new MyBitmap(mContext);
            bmOut = bmp.createBitmap(original);
            bmOut = bmp.copy(bmOut);
        }
        
        // get image size
        int width = iWidth;
        int height = iHeight;
        
        // color component factor
        float factorR = 1.0F;
        float factorG = 1.0F;
        float factorB = 1.0F;
        
        // check the boosting type
        if(type == 1) {
        	factorR = 1.0F + percent;
        } else if (type == 2) {
        	factorG = 1.0F + percent;
        } else if (type == 3) {
        	factorB = 1.0F + percent;
        }

        int[] pix = new int[width*height];
        original.getPixels(pix, 0, width, bDemo?width:0, 0, width, original.getHeight());
        
        // check every single pixel
   	    int a,r,g,b;
   	    int limit = pix.length;
   	    for(int i = 0; i < limit; i++) {
   	    	
   	    	// get A, R, G, B values
   	    	a = Color.alpha(pix[i]);
   	    	r = Color.red(pix[i]);
   	    	g = Color.green(pix[i]);
   	    	b = Color.blue(pix[i]);
   	    	// Only the selected channel is scaled and capped. With percent 0.5 and r = 200, the
   	    	// result is 300, capped to 255.
   	    	if(type == 1){
   	    		r = (int)(r * factorR);
   	    		if(r > 255){ r = 255; }
   	    	}else if(type == 2){
   	    		g = (int)(g * factorG);
   	    		if(g > 255){ g = 255; }
   	    	}else if(type == 3){
   	    		b = (int)(b * factorB);
   	    		if(b > 255){ b = 255; }
   	    	}
   	    	pix[i] = Color.argb(a,r,g,b);
   	    	   
   	 	}
	    
	    // set back to bitmap
   	    bmOut.setPixels(pix, 0, iWidth, bDemo?iWidth:0, 0, iWidth, original.getHeight());
        return bmOut;
	}catch(OutOfMemoryError ex){
		Log.d(TAG, "Fail to allocate w=" + original.getWidth() + ", h=" + original.getHeight());
    	 errorDialog(null);
    }catch(NullPointerException ex){
    	errorDialog(null);
    }
	return bmOut;
	}
	
	//do bitmap tint image
		public  Bitmap doTintImage(Bitmap original, int degree,boolean bReuse,boolean bDemo) {
		    
			// Rotates hue by degree. Each pixel is split into luma Y and color differences, the
			// red and blue differences are rotated, and Y is added back.
			Bitmap bmOut = null;
			try{
		    
			
		    int RY, GY, BY, RYY, GYY, BYY, R, G, B, Y;
		    int widthPerFrame = bDemo?(original.getWidth()/2):(original.getWidth());
		    int height_i = original.getHeight();
		        
			int[] pix = new int[widthPerFrame*height_i];
	         original.getPixels(pix, 0, widthPerFrame, bDemo?widthPerFrame:0, 0, widthPerFrame, height_i);
		        
		        // matrix
			    int range = 256;
		        double angle = (PI * degree) / HALF_CIRCLE_DEGREE;
		        int S = (int) (range * Math.sin(angle));
		        int C = (int) (range * Math.cos(angle));

		        int limit = pix.length;
		        for(int i = 0; i < limit; i++) {
	
					
					// get RGB value
					R = Color.red(pix[i]);
					G = Color.green(pix[i]);
					B = Color.blue(pix[i]);
					
					// Integer-percent forms of R-Y, G-Y, B-Y and Y, with Y = 0.30R + 0.59G +
					// 0.11B.
					RY = (70 * R - 59 * G - 11 * B) / 100;
					GY = (-30 * R + 41 * G - 11 * B) / 100;
					BY = (-30 * R - 59 * G + 89 * B) / 100;
					Y = (30 * R + 59 * G + 11 * B) / 100;
					// A 2D rotation of the (R-Y, B-Y) pair in fixed point: S and C are sin and cos
					// scaled by 256 and divided back out here. Degree 0 gives S=0 and C=256, which
					// leaves the pair unchanged.
					RYY = (S * BY + C * RY) / range;
					BYY = (C * BY - S * RY) / range;
					// G-Y follows from the rotated pair because the weighted differences must sum
					// to zero: 0.30RY + 0.59GY + 0.11BY = 0 gives GY ≈ -0.51RY - 0.19BY.
					GYY = (-51 * RYY - 19 * BYY) / 100;
					
					R = Y + RYY;
					
					R = (R < 0) ? 0 : ((R > 255) ? 255 : R);
					
					G = Y + GYY;
					G = (G < 0) ? 0 : ((G > 255) ? 255 : G);
					
					B = Y + BYY;
					B = (B < 0) ? 0 : ((B > 255) ? 255 : B);
					
					// Alpha is forced to opaque, unlike the other per-pixel effects, which keep
					// the source alpha.
					pix[i] = 0xff000000 | (R << 16) | (G << 8) | B;
		        }
				// The output bitmap is chosen only after all pixels are computed from original, so
				// reusing original cannot corrupt the reads.
				if(bReuse)bmOut = original;
				else {
					MyBitmap bmp = new MyBitmap(mContext);
		            bmOut = bmp.createBitmap(original);
		            bmOut = bmp.copy(bmOut);
				}
		        
				bmOut.setPixels(pix, 0, widthPerFrame, bDemo?widthPerFrame:0, 0, widthPerFrame, height_i);
	
		        return bmOut;
			}catch(OutOfMemoryError ex){
				Log.d(TAG, "Fail to allocate w=" + original.getWidth() + ", h=" + original.getHeight());
		    	 errorDialog(null);
		    }catch(NullPointerException ex){
		    	errorDialog(null);
		    }
			return bmOut;
		}

		/*
		 * Bitmap filter matrix
		 */
		
		public  Bitmap doSmooth(Bitmap src, double value,boolean bReuse,boolean bDemo) {
			// All nine weights are 1 except the center, which is value, so Factor = value + 8 is
			// the weight sum and flat areas keep their brightness. value = 1 gives a plain 3x3
			// average divided by 9.
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(mContext,3);
			convMatrix.setAll(1);
			convMatrix.Matrix[1][1] = value;
			convMatrix.Factor = value + 8;
			convMatrix.Offset = 1;
			
		    return ConvolutionMatrix.computeConvolution3x3(src, convMatrix,bReuse,bDemo,false);
		}
		
		public  Bitmap doSharpen(Bitmap src, double weight,boolean bReuse,boolean bDemo) {
			// Each of the four side neighbors gets weight -2 and the center gets weight. Factor =
			// weight - 8 equals the kernel sum, so flat regions are preserved. weight 9 gives
			// Factor 1, as used by ColorDodgeBlend.
			double[][] SharpConfig = new double[][] {
					{ 0 , -2    , 0  },
					{ -2, weight, -2 },
					{ 0 , -2    , 0  }
			};
			
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(mContext,3);
			convMatrix.applyConfig(SharpConfig);
			convMatrix.Factor = weight - 8;
			
			return ConvolutionMatrix.computeConvolution3x3(src, convMatrix,bReuse,bDemo,false);		
		}
		
		public  Bitmap doEngrave(Bitmap src,boolean bReuse) {
			// The kernel weighs the top-left neighbor -2 and the center +2, with Offset 95. The
			// computeConvolution3x3 flags are fixed here rather than taken from bReuse.
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(mContext, 3);
			convMatrix.setAll(0);
			convMatrix.Matrix[0][0] = -2;
			convMatrix.Matrix[1][1] = 2;
			convMatrix.Factor = 1;
			convMatrix.Offset = 95;
			
			return ConvolutionMatrix.computeConvolution3x3(src, convMatrix,false,false,true);
		}
		
		public Bitmap do3D(Bitmap src,boolean bReuse) {

			// Computes the same engrave map as doEngrave, then uses it to decide which source
			// pixels get a contrast boost. The result is written back into src.
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(mContext, 3);
			convMatrix.setAll(0);
			convMatrix.Matrix[0][0] = -2;
			convMatrix.Matrix[1][1] = 2;
			convMatrix.Factor = 1;
			convMatrix.Offset = 95;				
			Bitmap engrave = ConvolutionMatrix.computeConvolution3x3(src, convMatrix,false,false,true);		
	        
		    // color information
		    int A,R,G,B;
		    int agrave,rgrave,ggrave,bgrave;
			
		    int[] pixel = new int[src.getWidth()*src.getHeight()];
		    int[] pixeltmp = new int[src.getWidth()*src.getHeight()];
		    src.getPixels(pixel, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		    engrave.getPixels(pixeltmp, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		    
		    // check every single pixel
		    for(int i = 0; i < src.getHeight()*src.getWidth(); i++) {
		    	
		    	// get A, R, G, B values
		    	A = Color.alpha(pixel[i]);
		    	R = Color.red(pixel[i]);
		    	G = Color.green(pixel[i]);
		    	B = Color.blue(pixel[i]);
		    	
		    	//get tmp A,R,G,B
		    	agrave = Color.alpha(pixeltmp[i]);
		    	rgrave = Color.red(pixeltmp[i]);
		    	ggrave = Color.green(pixeltmp[i]);
		    	bgrave = Color.blue(pixeltmp[i]);
		    	// Only pixels whose engrave value is gray (r=g=b) and outside 96..160 are changed;
		    	// all others keep their source color.
		    	if(rgrave == ggrave && ggrave == bgrave){
		    		if(rgrave > 160 || rgrave < 96){
		    			// contrast = (1 + v/255)^2. For v = 200 that is 1.784^2 = 3.18, and a
		    			// channel of 150 maps to ((150/255 - 0.5) * 3.18 + 0.5) * 255 = 199. v = 0
		    			// gives 1, so no change.
		    			double contrast = Math.pow((100 + 100*rgrave/255.0) / 100, 2);
		    			
		    			// get R,G,B
		    	        R = (int) (((((R/255.0) - 0.5) * contrast) + 0.5) * 255.0);
		    	        if(R < 0) {
		    	         R = 0; } 
		    	        else if(R > 255) {
		    	         R = 255; }
		    	        
		    	        G = (int) (((((G/255.0) - 0.5) * contrast) + 0.5) * 255.0);
		    	        if(G < 0) {
		    	         G = 0; } 
		    	        else if(G > 255) {
		    	         G = 255; }
		    	        
		    	        B = (int) (((((B/255.0) - 0.5) * contrast) + 0.5) * 255.0);
		    	        if(B < 0) {B = 0;} 
		    	        else if(B > 255){
		    	         B = 255; }
		    	   
		    	        
		    	        // apply new pixel color to output bitmap 		
		    	        pixel[i] = Color.argb(A, R, G, B);
		    		}
		    		
		    	}
		    	  
		  	  }

			   src.setPixels(pixel, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		    return src;
		}

		public Bitmap doEmboss(Bitmap src,boolean bReuse) {
			// The weights sum to zero, so a uniform neighborhood adds nothing and Offset 127 sets
			// the level there.
			double[][] EmbossConfig = new double[][] {
					{ -1  ,  0 , -1 },
					{ 0   ,  4 ,  0 },
					{ -1  ,  0 , -1 }
			};
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(mContext, 3);
			convMatrix.applyConfig(EmbossConfig);
			convMatrix.Factor = 1;
			convMatrix.Offset = 127;
			
			return ConvolutionMatrix.computeConvolution3x3(src, convMatrix,bReuse,false,false);
		}
		
		
		public Bitmap doGaussianBlur(Bitmap src,boolean bReuse) {
			double[][] GaussianBlurConfig = new double[][] {
					{ 1 ,  2 ,  1 },
					{ 2 ,  4 ,  2 },
					{ 1 ,  2 ,  1 }
			};
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(mContext,3);
			convMatrix.applyConfig(GaussianBlurConfig);
			// 16 is the sum of the 1-2-1 weights, so the blur keeps overall brightness.
			convMatrix.Factor = 16;
			convMatrix.Offset = 0;
			
			return ConvolutionMatrix.computeConvolution3x3(src, convMatrix,bReuse,false,false);
		}
		
		public Bitmap doSobelOperator(Bitmap src,boolean bReuse) {
			// The kernel measures horizontal brightness change. The convolution result is inverted
			// so edges turn dark, then combined with the original colors.
			double[][] SobelOperatorConfig = new double[][] {
					{ -1 ,  0 ,  1 },
					{ -2 ,  0 ,  2 },
					{ -1 ,  0 ,  1 }
			};
			ConvolutionMatrix convMatrix = new ConvolutionMatrix(mContext,3);
			convMatrix.applyConfig(SobelOperatorConfig);
			convMatrix.Factor = 1;
			convMatrix.Offset = 0;
			// ori keeps the caller's bitmap. setWhiteToTransparency writes its result into ori, so
			// the input is overwritten and returned.
			Bitmap ori = src;
			src = ConvolutionMatrix.computeConvolution3x3(src, convMatrix,false,false,true);
			src = doInvertBitmap(src);
			src = setWhiteToTransparency(ori,src);
			return src;
		}
		
		//keep posterized original colors where the edge map is light, black elsewhere
		private Bitmap setWhiteToTransparency(Bitmap org,Bitmap src) {
			// Reads sizes from src, so org must have at least as many pixels. The result is
			// written into org and returned.
			if(org==null || src==null)return null;
			int A,R,G,B,Rorg,Gorg,Borg;
		    final int width = src.getWidth();
		    final int height = src.getHeight();
		    final int[] pixels = new int[width * height];
		    final int[] pixelsorg = new int[width * height];
		    
		    src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		    org.getPixels(pixelsorg, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		    
			//for each pixel
		    for(int i = 0; i < src.getHeight()*src.getWidth(); i++) {
		    	
		    	// get A, R, G, B values
		    	A = Color.alpha(pixels[i]);
		    	R = Color.red(pixels[i]);
		    	G = Color.green(pixels[i]);
		    	B = Color.blue(pixels[i]);
		    	
		    	// This overwrites the alpha taken from the edge map, so output alpha always comes
		    	// from the original.
		    	A = Color.alpha(pixelsorg[i]);
		    	Rorg = Color.red(pixelsorg[i]);
		    	Gorg = Color.green(pixelsorg[i]);
		    	Borg = Color.blue(pixelsorg[i]);
		    	
		    	// Only the red channel of the edge map is tested. Because the map is inverted, 192
		    	// or more means little or no edge.
		    	if (R >= 192){
			    	
			    		
			    	// Each original channel is quantized to one of four levels with the low four
			    	// bits set. For example 200 becomes 192 | 15 = 207.
			    	R = 64*(Rorg/64)|0x0F;
			    	
			    	G = 64 * (Gorg/64)|0x0F;
			    		   
			    	B = 64 * (Borg/64)|0x0F;
			    	pixels[i] = Color.argb(A, R, G, B);
		    	}
		    	else {
		    		pixels[i] = Color.BLACK;
		    	}
			    }
		    
			    org.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		
		    return org;
		}
		
		public Bitmap doStretch(Bitmap src,boolean bReuse){
			// Builds a pencil-sketch look. One gray copy is kept, and a second gray copy is
			// inverted and blurred, then the two are color-dodged. With bReuse the second copy is
			// src itself, so src is overwritten.
			Bitmap gray = src.copy(Bitmap.Config.ARGB_8888, true);
			gray = doGrayScale(gray,true);
			if(gray==null)return null;
			Bitmap invertedBlur = doGrayScale(bReuse ? src : src.copy(Bitmap.Config.ARGB_8888, true),true);
			invertedBlur = doInvertBitmap(invertedBlur);
			if(invertedBlur==null)return null;
			invertedBlur = doGaussianBlur(invertedBlur,bReuse);
			if(invertedBlur==null)return null;
		
			// Argument order matters: the blurred inverse becomes the base and the plain gray
			// supplies the mask in colordodge.
			return ColorDodgeBlend(invertedBlur, gray);
		}
		
		// color dodge of one channel: mask * 256 / (255 - image), capped at 255
		private int colordodge(int in1, int in2) {    
		    // in2 = 255 returns 255 directly, which avoids dividing by zero. Example: mask 100 and
		    // image 150 give 100 * 256 / 105 = 243. Where the mask is close to 255 minus image,
		    // the result nears white.
		    float image = in2;
		    float mask = in1;
		    return ((int)((image == 255) ? image:Math.min(255, (((long)mask << 8) / (255 - image)))));
		}

		private Bitmap ColorDodgeBlend(Bitmap source, Bitmap layer) 
		{	
			try{
		    // Blends copies, so neither input bitmap is changed. The result lands in base, which
		    // is then sharpened in place. The loop reads one int from each buffer per output
		    // pixel, so layer needs at least as many pixels as source, or IntBuffer.get throws an
		    // uncaught BufferUnderflowException.
		    Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
		    if(base==null)return null;
		    Bitmap blend = layer.copy(Bitmap.Config.ARGB_8888, false);
		    if(blend==null)return null;
		    IntBuffer buffBase = IntBuffer.allocate(base.getWidth() * base.getHeight());
		    if(buffBase==null)return null;
		    base.copyPixelsToBuffer(buffBase);
		    buffBase.rewind();
		    
		    IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth() * blend.getHeight());
		    blend.copyPixelsToBuffer(buffBlend);
		    buffBlend.rewind();
		
		    IntBuffer buffOut = IntBuffer.allocate(base.getWidth() * base.getHeight());
		    buffOut.rewind();
		    
		    while (buffOut.position() < buffOut.limit()) 
		    {
		        int filterInt = buffBlend.get();
		        int srcInt = buffBase.get();
		        
		        int redValueFilter = Color.red(filterInt);
		        int greenValueFilter = Color.green(filterInt);
		        int blueValueFilter = Color.blue(filterInt);
		        
		
		        int redValueSrc = Color.red(srcInt);
		        int greenValueSrc = Color.green(srcInt);
		        int blueValueSrc = Color.blue(srcInt);
		        
		        int redValueFinal = colordodge(redValueFilter, redValueSrc);
		        int greenValueFinal = colordodge(greenValueFilter, greenValueSrc);
		        int blueValueFinal = colordodge(blueValueFilter, blueValueSrc);
		        
		        // The result is always fully opaque, whatever the inputs' alpha.
		        int pixel = Color.argb(255, redValueFinal, greenValueFinal, blueValueFinal);
		
		        buffOut.put(pixel);
		    }
		    
		    buffOut.rewind();
		
		    base.copyPixelsFromBuffer(buffOut);
		    // The blend copy is only needed for the buffer read, so it is recycled here. The
		    // sharpen that follows uses weight 9, which gives Factor 1.
		    blend.recycle();
		    
		    //sharpen
		    base = doSharpen(base,9.0,true,false);
		    
		    return base;
			}catch(OutOfMemoryError ex){
				Log.d(TAG, "Fail to allocate");
		    	errorDialog(null);
		    }catch(NullPointerException ex){
		    	errorDialog(null);
		    }
			return null;
		}
		
		public Bitmap doEdgeDetect(Bitmap src,boolean bReuse) {
			
			try{
	
			// A Laplacian kernel whose weights sum to zero: flat areas give 0, which becomes white
			// after the final invert, and edges come out dark. The bitmap must be at least 3x3, or
			// the outPixels size goes negative and the uncaught NegativeArraySizeException
			// propagates.
			int KERNAL_WIDTH = 3;
			int KERNAL_HEIGHT = 3;

			int[][] kernal = { {0, -1, 0}, {-1, 4, -1}, {0, -1, 0} };
			
			Bitmap dest;
			if(bReuse)dest = src;
			else dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(),src.getConfig());

			int bmWidth = src.getWidth();
			int bmHeight = src.getHeight();
			int A;
			int sumR,sumG,sumB;
			int[][] pixels;

			//get input bitmap's pixels
			int[] inPixels = new int[bmWidth*bmHeight];
			int[] outPixels = new int[(bmWidth-2)*(bmHeight-2)];
			// All of src is read and only the interior is written. A one-pixel border of dest is left
			// as it was.
			src.getPixels(inPixels, 0, bmWidth, 0,0,bmWidth, bmHeight);

			for(int i = 0; i < bmWidth-2; i++){
				for(int j = 0; j < bmHeight-2; j++){
					
					pixels = new int[KERNAL_WIDTH][KERNAL_HEIGHT];
					// get input RBG
					for(int a = 0; a < KERNAL_WIDTH; a++){
						for(int b = 0; b < KERNAL_HEIGHT; b++){
							// a is the column offset and b the row offset within the 3x3 window
							// anchored at (i, j). The kernel is symmetric, so swapping them would
							// not change the sum.
							pixels[a][b] = inPixels[(i+a)+((j+b)*bmWidth)];
									
						}
					}
					
					//get new RGB
					sumR = 0;
					sumG = 0;
					sumB = 0;
					for(int a = 0; a < KERNAL_WIDTH; a++){
						for(int b = 0; b < KERNAL_HEIGHT; b++){
							sumR = sumR + Color.red(pixels[a][b])*kernal[a][b];
							sumG = sumG + Color.green(pixels[a][b])*kernal[a][b];
							sumB = sumB + Color.blue(pixels[a][b])*kernal[a][b];
											
						}
					}
					//get new alpha value
					A = Color.alpha(src.getPixel(i+1, j+1));
					//validation
					sumR = (sumR < 0) ? 0 : ((sumR > 255) ? 255 : sumR);
					sumG = (sumG < 0) ? 0 : ((sumG > 255) ? 255 : sumG);
					sumB = (sumB < 0) ? 0 : ((sumB > 255) ? 255 : sumB);
				
					// Output is packed row by row with stride bmWidth-2, matching the setPixels
					// call that places it at (1,1).
					outPixels[j*(bmWidth-2)+i] = Color.argb(A, sumR, sumG, sumB);
							
				}
			}
			
			dest.setPixels(outPixels, 0, bmWidth-2, 1,1,(bmWidth-2), (bmHeight-2));

			// doInvertBitmap works in place, so dest and, with bReuse, src are both inverted.
			dest = doInvertBitmap(dest);

			return dest;
			}catch(OutOfMemoryError ex){
				Log.d(TAG, "Fail to allocate");
		    	errorDialog(null);
		    }catch(NullPointerException ex){
		    	errorDialog(null);
		    }	
			return null;
			}
		private void errorDialog(String err){
    		// Shows the same out-of-memory string for both caught error types, whatever argument
    		// is passed, then asks the runtime to collect garbage.
    		Toast.makeText(mContext, mContext.getString(R.string.string_error_outOfMemory), Toast.LENGTH_LONG).show();
    		System.gc();
    	}

		}
