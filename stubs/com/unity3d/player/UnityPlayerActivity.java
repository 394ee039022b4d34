// Stand-in for the Unity engine's player activity: a plain Activity, as there is no engine here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
