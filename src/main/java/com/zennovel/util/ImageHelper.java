/*
 * Static Android bitmap helpers. They write a bitmap to a file as JPEG or PNG chosen by suffix,
 * estimate a decoded file's pixel memory from its config, and cut a 120x120 thumbnail from a file.
 * They also shrink a bitmap so its shorter side matches a target and pick a sample size from file
 * length. The methods share no state: each takes a path or bitmap and returns a new value, and
 * saveData and getShort120Bitmap log exceptions through LogFile and return null instead of
 * throwing.
 */
package com.zennovel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper{
	
	/**
	 * 保存图片至文件
	 * @param bitmap
	 * @param filePathAndName 需要包含后缀名,全路径
	 * @return 返回保存成功的路径
	 */
	public static String saveData(Bitmap bitmap,String filePathAndName){
			File file=new File(filePathAndName);
    		OutputStream os = null;
    		try {
					if(!file.exists()){
						file.createNewFile();
					}
					// FileOutputStream truncates an existing file here, so its old contents are
					// gone even if the compress below fails.
					os = new FileOutputStream(file);
			    	if(bitmap!=null&&filePathAndName!=null){
						   boolean saved;
						   // Only a .jpg or .JPG suffix selects JPEG; any other suffix, .jpeg
						   // included, gets PNG bytes, for which the quality of 100 is ignored
						   // since PNG is lossless.
						   if(filePathAndName.endsWith(".jpg")||filePathAndName.endsWith(".JPG")){
						    	saved=bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
						    }else{
						    	saved=bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
						    }
						os.flush();
					   // The path is returned only after compress and flush succeed. A failed
					   // compress or any exception falls through to return null.
					   if(saved){
						   return file.getAbsolutePath();
					   }
			    	}
			}catch (Exception e) {
				// 保存失败时返回null
				LogFile.SaveExceptionLog(e);
    		}finally{
    			// Closing in finally releases the stream on both the success return and the null
    			// return.
    			if( os != null){
					try {
						 os.close();
					} catch (IOException e) {
						LogFile.SaveExceptionLog(e);
					}
    			}
			}
		 return null;
	}
	
	@SuppressWarnings("deprecation")
	public static long getBitmapMemery(String pathName){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds false the whole image is decoded just to read its config, and
		// the same decode fills outWidth and outHeight.
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(pathName, opts);
		// A file that does not decode has no config to read.
		if(bm==null){
			return 0;
		}
		int w=opts.outWidth;
		int h=opts.outHeight;
		System.out.println("bm.getConfig()="+bm.getConfig()+"  width="+w+"  height="+h);
		
		
		long mem = 0; 
		// Bytes per pixel follow the config: 1 for ALPHA_8, 2 for ARGB_4444 and RGB_565, 4 for
		// ARGB_8888, so 1000x800 in ARGB_8888 gives 3,200,000; any other config leaves 0.
		if(bm.getConfig()==Bitmap.Config.ALPHA_8){
			mem=w*h;
		}else if(bm.getConfig()==Bitmap.Config.ARGB_4444||bm.getConfig()==Bitmap.Config.RGB_565){
			mem=w*h*2;
		}else if(bm.getConfig()==Bitmap.Config.ARGB_8888){
			mem=w*h*4;
		}
		System.out.println("memory="+mem);
		return mem; 
	 }
	
	/**
	 * 取裁剪后图片
	 * @param pathName
	 * @return
	 */
	 public static Bitmap getShort120Bitmap(String pathName) {
		 // A null path or a directory returns null before any decode is tried.
		 if(pathName==null||(new File(pathName).isDirectory())){
			 return null;
		 }
		
	        int WIDTH=120;
	        int HEIGHT=120;
	        Bitmap bitmap;
	        try {
		            BitmapFactory.Options opts = new BitmapFactory.Options();
		            // This first pass only fills outWidth and outHeight; no pixels are returned,
		            // so bm holds nothing useful until a branch decodes again.
		            opts.inJustDecodeBounds = true;
		            Bitmap bm = BitmapFactory.decodeFile(pathName, opts);
		            
		            int w=opts.outWidth;
		            int h=opts.outHeight;
		            float tWidth;
		            float tHeight;
		            
		            // Wider images are scaled to height 120 and trimmed in width; taller or square
		            // ones (w equal to h lands in the else) are scaled to width 120 and trimmed in
		            // height.
		            if(w>h){
		            	if(h>HEIGHT){
			            	//宽大于高3: left=(newWidth-WIDTH)/2,width=WIDTH,height=HEIGHT;
				           
				            tHeight=HEIGHT;
				            tWidth=w*tHeight/h;
				            // Example 1000x600: tWidth is 1000*120/600 = 200, inSampleSize is
				            // 600/120 = 5, the decode is scaled to 200x120, and the crop starts at
				            // x (200-120)/2 = 40, giving a centered square.
				            opts.inSampleSize =h/HEIGHT;
				            opts.inJustDecodeBounds = false;
				            bm = BitmapFactory.decodeFile(pathName, opts);
				            
				            bm=Bitmap.createScaledBitmap(bm, (int) tWidth, (int) tHeight, false);
			            	
			            	bitmap=Bitmap.createBitmap(bm, (bm.getWidth()-WIDTH)/2,0, WIDTH, HEIGHT);
			            }else{
			            	//宽大于高2: left=0,top=0,width=WIDTH,height=HEIGHT;
				            tHeight=HEIGHT;
				            tWidth=w*tHeight/h;
				            // Here h is at most 120, so h/120 is 0 or 1 and the decoder treats
				            // both as no subsampling; the scale enlarges, e.g. 200x100 becomes
				            // 240x120, and the crop is taken from the left edge, not the center.
				            opts.inSampleSize =h/HEIGHT;
				            opts.inJustDecodeBounds = false;
				            bm = BitmapFactory.decodeFile(pathName, opts);
				            
				            bitmap=Bitmap.createBitmap(Bitmap.createScaledBitmap(bm, (int) tWidth, (int) tHeight, false), 0, 0, WIDTH, HEIGHT);
			            }
		            	
		           }else{
		        	if(w>WIDTH){
		        		//高大于宽3: left=0,top=(newHeight-HEIGHT)/2,width=WIDTH,height=HEIGHT;
			            tWidth=WIDTH;
			            tHeight=h*tWidth/w;
			            // Example 600x1000: tHeight is 1000*120/600 = 200, inSampleSize is 5, and
			            // the crop starts at y (200-120)/2 = 40.
			            opts.inSampleSize =w/WIDTH;
			            opts.inJustDecodeBounds = false;
			            bm = BitmapFactory.decodeFile(pathName, opts);
			            
			            bm=Bitmap.createScaledBitmap(bm, (int) tWidth, (int) tHeight, false);
		        		bitmap=Bitmap.createBitmap(bm, 0, (bm.getHeight()-HEIGHT)/2, WIDTH, HEIGHT);
			        }else{
			        	//高大于宽4: left=0,top=0,width=WIDTH,height=HEIGHT;
				        tWidth=WIDTH;
			            tHeight=h*tWidth/w;
			            // With w at most 120 the image is enlarged to width 120 and the crop takes
			            // the top 120 rows.
			            opts.inSampleSize =w/WIDTH;
			            opts.inJustDecodeBounds = false;
			            bm = BitmapFactory.decodeFile(pathName, opts);
			          
			            bitmap=Bitmap.createBitmap(Bitmap.createScaledBitmap(bm, (int) tWidth, (int) tHeight, false), 0, 0, WIDTH, HEIGHT);
			        }
		        	
		        }
	          
	        }catch(Exception e){
	        	// A file that fails to decode leaves bm null, so the scale call throws and the
	        	// method ends up returning null.
	        	bitmap=null;
	        	LogFile.SaveExceptionLog(e);
	        }
	        
	        return bitmap;
	}
	 
	 /**
	  * 根据图片宽高及压缩比例取压缩后的图片
	  * @param bm
	  * @param newWidth
	  * @return
	  */
	 public static Bitmap getNewBitmap(Bitmap bm,int newWidth){
		 Matrix matrix;
		 int w=bm.getWidth();  
	     int h=bm.getHeight();  
	     float scaleWidth=0; 
		 Bitmap resizeBmp=null;
	        // Only the shorter side is compared with newWidth; if it is larger both axes scale by
	        // newWidth/shorter, so 800x600 with newWidth 300 scales by 0.5 to 400x300. Square
	        // images and ones already small enough come back as the same bm object.
	        if(w>h){
	        	//宽大于高
	        	if(h>newWidth){
	        		scaleWidth = ((float) newWidth) / h;  
	  	            // 取得想要缩放的matrix参数  
		  	         matrix = new Matrix();  
		  	         matrix.postScale(scaleWidth, scaleWidth);
		  	         // 得到新的图片  
		  	         resizeBmp = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);  
	        	}
	        }else if(h>w){
	        	//高大于宽
	        	if(w>newWidth){
	        		scaleWidth = ((float) newWidth) / w;  
		  	         // 取得想要缩放的matrix参数  
		  	         matrix = new Matrix();  
		  	         matrix.postScale(scaleWidth, scaleWidth);  
		  	         // 得到新的图片  
		  	         resizeBmp = Bitmap.createBitmap(bm, 0, 0, w, h, matrix, true);  
	        	}
		  	      
	        }
		return (resizeBmp==null?bm:resizeBmp);
	 }
	 
	public static int getSampleSize(String fileUrl){
		File file=new File(fileUrl);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Size steps: under 300 KB gives 1, under 800 KB 2, under 1 MB 4, anything larger 5. A
		// missing file has length 0 and gets 1; the Options object only carries the value.
		if(file.length() < 20*1024){
			opts.inSampleSize=1;
		}else if(file.length() < 50*1024){
			opts.inSampleSize = 1;
		}else if(file.length() < 300*1024){
			opts.inSampleSize = 1;
		}else if(file.length() < 800*1024){
			opts.inSampleSize = 2;
		}else if(file.length() < 1024*1024){
			opts.inSampleSize = 4;
		}else if(file.length() < 1024*1024){
			opts.inSampleSize = 4;
		}else if(file.length() < 1024*1024){
			opts.inSampleSize = 4;
		}else if(file.length() < 1024*1024){
			opts.inSampleSize = 4;
		}else {
			opts.inSampleSize = 5;
		}
		return opts.inSampleSize;
	}
}
