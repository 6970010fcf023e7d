/*
 * Lets the user pick a gallery image and saves it as a JPEG of at most about 50 KB. pickImage
 * stores the target path statically and starts the picker with request code 16. The activity's
 * result is passed to onActivityResult, which ignores other codes and null data, then decodes the
 * chosen image. It lowers the JPEG quality until the output fits, writes the file at that quality,
 * and sends the path to Lua. setActivity must run first, since both methods use the static
 * activity.
 */
package com.welvatia.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePicker {

	public static String photoPath = "";

	public final String tag = "ImagePicker";

	private static MainActivity activity;

	//获取活动上下文
	public void setActivity(MainActivity act)
	{
		activity = act;
	}

	//平台消息回调
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (requestCode != 16){
			return;
		}

		if(data==null)
		{
			return;
		}

		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
			//转换为jpeg
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Example: 180 KB at quality 100 steps down 95, 90 and so on until the output is at
			// most 51200 bytes. The loop also stops once quality reaches 5.
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			
			// 循环判断如果压缩后图片是否大于50kb,大于继续压缩
            while (baos.toByteArray().length > 50 * 1024 && quality > 5) {
                //重置baos即清空baos
                baos.reset();
                //这里压缩quality%，把压缩后的数据存放到baos中
                quality -= 5;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }


			//按最终的压缩质量写入photoPath
			File file = new File(photoPath);
			FileOutputStream fileOutputStream;

			try {
				fileOutputStream = new FileOutputStream(file);
				// The bitmap is encoded again at the final quality instead of writing the bytes
				// already in baos.
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// On a write failure Lua is not notified.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			//通知lua处理相册信息
			MainActivity.notifyLuaHandler("notify_photo_handler",photoPath);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
    }

	//打开相册接口
    public void pickImage(String path)
	{
		photoPath = path;
		Intent getImageIntent = new Intent(Intent.ACTION_PICK, null); 
		getImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
		activity.startActivityForResult(getImageIntent, 16); 
	}
    	
}
