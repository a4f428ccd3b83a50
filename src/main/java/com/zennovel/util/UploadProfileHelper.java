/*
 * Turns the bitmap extra returned by an image-crop intent into a bitmap of the configured avatar
 * size. It also writes a bitmap as a full-quality JPEG into the avatar directory. The two static
 * methods share no state. saveAvatar returns only the file name, not the full path.
 */
package com.zennovel.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 头像上传帮助类
 * 
 */
public class UploadProfileHelper {

	/**
	 * 上传头像剪裁返回
	 * 
	 * @param data
	 *            返回数据
	 * @return bmp位图
	 */
	public static Bitmap callBackCaptureCut(Intent data) {
		Bitmap bmp = null;
		// A null intent, missing extras or a missing "data" bitmap each give null.
		if (data == null) {
			return null;
		}
		Bundle extras = data.getExtras();
		if (extras != null) {
			bmp = extras.getParcelable("data");
			if (bmp != null) {
				// The bitmap is scaled with filtering to the width and height in
				// GobalConstants.AvatarSet, so the result has that size whatever size the crop
				// returned.
				bmp = Bitmap.createScaledBitmap(bmp, GobalConstants.AvatarSet.NEW_AVATAR_WIDTH, GobalConstants.AvatarSet.NEW_AVATAR_HEIGHT, true);
			}
		}
		return bmp;
	}

	/**
	 * 保存头像
	 * 
	 * @param fileName
	 *            文件名
	 * @param bmp
	 *            位图
	 * @return 文件名, 位图为空或失败时为null
	 */
	public static String saveAvatar(Bitmap bmp, String fileName) {
		OutputStream os = null;
		// The directory is created on demand before any file name is built.
		File avatarDir = new File(FileHelper.getAvatarPath());
		String savePath = null;
		String lFileName = null;
		try {
			if (!avatarDir.exists()) {
				avatarDir.mkdirs();
			}
			// A given name is reused as it is, so an existing avatar with that name is
			// overwritten; otherwise a random UUID plus ".jpg" is used, so separate saves do not
			// collide. Either way the name is appended to getAvatarPath() by plain string
			// concatenation.
			if (fileName != null) {
				lFileName = fileName;
				savePath = FileHelper.getAvatarPath() + lFileName;
			} else {
				lFileName = UUID.randomUUID().toString() + ".jpg";
				savePath = FileHelper.getAvatarPath() + lFileName;
			}
			// Checked before the file is opened, which would empty a saved avatar of that name.
			if (bmp == null) {
				return null;
			}
			File avatarfile = new File(savePath);
			if (!avatarfile.exists()) {
				avatarfile.createNewFile();
			}
			os = new FileOutputStream(avatarfile);
			// A JPEG quality of 100 is the maximum the encoder accepts.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			return lFileName;
		} catch (Exception ex) {
			// Any exception gives null without being logged here; only errors from close are
			// logged.
			return null;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					LogFile.SaveExceptionLog(e);
				}
			}
		}
	}

}
