package com.DormeDex.bookshelf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks at start for the external storage the app writes (xan_notes, exports) when it isn't
 * granted. mPermissionsRequest is true while that request is open, so subclasses hold back their
 * own screens and dialogs until it is answered.
 */
public class PermissionActivity extends Activity {

	private static final int REQUEST_STORAGE_PERMISSIONS = 1;

	private static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	protected boolean mPermissionsRequest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : STORAGE_PERMISSIONS) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					mPermissionsRequest = true;
					requestPermissions(STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSIONS);
					break;
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_STORAGE_PERMISSIONS) {
			mPermissionsRequest = false;
		}
	}
}
