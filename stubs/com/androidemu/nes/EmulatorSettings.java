// Stand-in for the NES emulator's settings screen: an empty Activity.
package com.androidemu.nes;

import android.app.Activity;

public class EmulatorSettings extends Activity {
}
