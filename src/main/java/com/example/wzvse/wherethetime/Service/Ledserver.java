/*
 * Uses the camera's flash as a torch for the life of the service. onCreate opens the camera and
 * starts preview. onStart and onBind switch the flash to torch mode. onUnbind or onDestroy turn it
 * off and release the camera.
 */
package com.example.wzvse.wherethetime.Service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

public class Ledserver extends Service {

    /**
     * Null before onCreate and after either release path; onDestroy checks it so the camera is not
     * released twice.
     */
    private Camera cam = null;
    private Camera.Parameters parm = null;

    /**
     * Returns no binder, yet binding still switches the torch on.
     */
    public IBinder onBind(Intent intent) {

        parm = cam.getParameters();
        parm.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);		// 设置闪光灯模式为“一直亮”
        cam.setParameters(parm);	 	// 打开闪光灯
        return null;
    }

    public void onCreate() {

        cam = Camera.open(); 			// 打开摄像头
        cam.startPreview();  			// 开始取景

    }

    public void onDestroy() {

        if(cam == null) return;			// onUnbind has already released the camera
        parm = cam.getParameters();		// 获取相机参数对象
        parm.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); 		// 设置闪光灯参数
        cam.setParameters(parm); 		// 关闭闪光灯
        cam.release(); 					// 释放摄像头资源
        cam = null;						// 取消摄像头引用
    }

    public void onStart(Intent intent, int startId) {

        parm = cam.getParameters();	    // 得到相机参数设置集合
        parm.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);		// 设置闪光灯模式为“一直亮”
        cam.setParameters(parm);		// 打开闪光灯
    }

    public boolean onUnbind(Intent intent) {

        parm = cam.getParameters();		// 获得相机参数集合对象
        parm.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);		// 设置闪光灯模式：关
        cam.setParameters(parm);		// 关闭闪光灯
        cam.release();					// 释放摄像头资源
        cam = null;  					// 取消对摄像头引用
        return super.onUnbind(intent);
    }
}
