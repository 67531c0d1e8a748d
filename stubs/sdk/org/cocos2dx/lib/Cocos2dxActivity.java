// Stand-in for cocos2d-x's Cocos2dxActivity, which no registry here serves: a plain Activity. The engine, its
// renderer and the game's native library are not rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
