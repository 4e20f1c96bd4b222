// Stand-in for the NES emulator's file chooser (com.androidemu.nes.MainActivity): it lists the folder
// that getInitialPath() names and starts the emulator on the ROM that onFileSelected hands it.
package com.androidemu.nes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(getInitialPath());
		Log.d("FileChooser", dir + ": " + Arrays.toString(dir.list()));
	}

	protected String getInitialPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	protected void onFileSelected(Uri uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
