/*
 * Blinks the back camera's torch on its own thread until stopped, 500 ms on and 300 ms off, over
 * and over. From API 24 it uses CameraManager to switch the torch on every back-facing camera that
 * has a flash. Below that it opens a legacy Camera and changes its flash mode, keeping the Camera
 * open until the thread ends. stopFlash ends the loop, and run turns the torch off and releases
 * the legacy camera on its way out.
 */
package com.soldaren.callshow;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class FlashLightThread extends Thread {
	/**
	 * volatile so the loop sees a stopFlash call made from another thread.
	 */
	private volatile boolean stopped;
	private Camera camera;
	private CameraManager cameraManager;

	public FlashLightThread(Context context) {
		super("flash_light_thread");
		// With a null context on API 24 or higher, cameraManager stays null and every torch call
		// does nothing.
		if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		}
	}

	private void setTorch(boolean open) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			setTorchCamera2(open);
		} else {
			setTorchLegacy(open);
		}
	}

	@SuppressWarnings("deprecation")
	private void setTorchLegacy(boolean open) throws Exception{
		// The legacy Camera is opened on the first call and reused after that; only releaseCamera
		// frees it.
		if (camera == null) {
			camera = Camera.open();
		}
		Camera.Parameters parameters = camera.getParameters();
		if (open) {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		} else {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		camera.setParameters(parameters);
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	private void setTorchCamera2(boolean open) throws Exception {
		if (cameraManager != null) {
			String[] cameraIds = cameraManager.getCameraIdList();
			// Every camera is checked, so a device with more than one back-facing camera that has
			// a flash switches all of them.
			for (String id : cameraIds) {
				// 获取前后置摄像头特性
				CameraCharacteristics characteristics =
						cameraManager.getCameraCharacteristics(id);
				// 获取是否有闪光灯
				Boolean flashAvailable = characteristics.get(
						CameraCharacteristics.FLASH_INFO_AVAILABLE);
				// 获取摄像头朝向
				Integer lensFacing =
						characteristics.get(CameraCharacteristics.LENS_FACING);
				// 前置不开闪光灯
				if (flashAvailable != null
						&& flashAvailable
						&& lensFacing != null
						&& lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
					cameraManager.setTorchMode(id, open);
				}
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void stopFlash() {
		// The interrupt cuts a sleep short. The flag is what reliably ends the loop, because
		// catching InterruptedException clears the thread's interrupted status.
		this.interrupt();
		stopped = true;
	}

	@Override
	public void run() {
		try {
			while (!this.isInterrupted() && !stopped) {
				setTorch(true);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setTorch(false);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Turns the torch off after a normal exit. The finally block repeats this so the torch
			// also goes off when setTorch threw inside the loop.
			try {
				setTorch(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				setTorch(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			releaseCamera();
		}
	}
}
