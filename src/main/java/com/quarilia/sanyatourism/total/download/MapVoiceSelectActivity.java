/*
 * Empty MyActivity subclass that only exposes a static int constant.
 */
package com.quarilia.sanyatourism.total.download;

import com.quarilia.sanyatourism.total.MyActivity;

public class MapVoiceSelectActivity extends MyActivity {

    public static int GOTO_MapVoiceSelectActivity = 11221;
}
