/*
 * Builds a settings screen with four switches and a three-option radio group, all labelled with
 * localized strings, and saves every change straight away. onCreate sets up the toolbar and
 * restores each switch from GlobalParam or the "ifremind" preferences file. It then registers this
 * activity as the single listener for all switches, and onCheckedChanged picks the matching setter
 * by view id. The radio group keeps a 1-based play mode under ApkXFInstaller.PlayModeKey, taken
 * from the position of the checked child.
 */
package com.quarilia.sanyatourism;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.service.GlobalParam;

public class AudioTourSetActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_tour_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ats_toolbar);
        toolbar.setTitle(OtherAppUtil.getLangStr("setting"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // remind has to be assigned before the initSwitch calls, because the background-audio
        // switch reads its starting value from it and onCheckedChanged later writes to it.
        remind = getSharedPreferences("ifremind", MODE_PRIVATE);
        initSwitch(R.id.ats_sw_auto_play, "txt_scene_auto_play", GlobalParam.getAppAutoPlay());
        initSwitch(R.id.ats_sw_bg_audio, "tv_background_sound", remind.getBoolean("BG_AUDIO_STATUS_TAG", false));
        initSwitch(R.id.ats_sw_common, "txt_common_note", GlobalParam.getShowCommodSpot());
        initSwitch(R.id.ats_sw_periphery, "txt_periphery_note", GlobalParam.getShowPeripherySpot());

        ((TextView) findViewById(R.id.ats_tv_mode)).setText(OtherAppUtil.getLangStr("txt_play_setting"));
        // 子项顺序对应 ApkXFInstaller.XFOFFLINE、TRUEVOICE、XFONLINE (1, 2, 3)
        RadioGroup rg_mode = (RadioGroup) findViewById(R.id.ats_rg_mode);
        String[] keys = {"play_mode_tts_offline", "txt_spot_truevoice_audio", "play_mode_tts_online"};
        int mode = PreferencesUtils.getInt(this, ApkXFInstaller.PlayModeKey);
        // Child i stands for stored mode i + 1, so a stored 2 checks only the second button. A
        // stored value outside 1 to 3 leaves all three buttons unchecked.
        for (int i = 0; i < keys.length; i++) {
            RadioButton rb = (RadioButton) rg_mode.getChildAt(i);
            rb.setText(OtherAppUtil.getLangStr(keys[i]));
            rb.setChecked(mode == i + 1);
        }
        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked view id back into its child position and adds one, so picking
                // the third button saves 3. This relies on the group's children being exactly the
                // three buttons, in order.
                PreferencesUtils.putInt(AudioTourSetActivity.this, ApkXFInstaller.PlayModeKey, group.indexOfChild(group.findViewById(checkedId)) + 1);
            }
        });
    }

    /**
     * setChecked runs before the listener is attached, so restoring the saved state does not fire
     * onCheckedChanged and write the same value back.
     */
    private void initSwitch(int id, String key, boolean checked) {
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setText(OtherAppUtil.getLangStr(key));
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the four ids wired through initSwitch reach this switch. Any other id passes
        // through with no effect.
        switch (buttonView.getId()) {
            case R.id.ats_sw_auto_play:
                GlobalParam.setAppAutoPlay(isChecked, true, "AudioTourSetActivity");
                break;
            case R.id.ats_sw_bg_audio:
                remind.edit().putBoolean("BG_AUDIO_STATUS_TAG", isChecked).apply();
                break;
            case R.id.ats_sw_common:
                GlobalParam.setShowCommodSpot(isChecked);
                break;
            case R.id.ats_sw_periphery:
                GlobalParam.setShowPeripherySpot(isChecked);
                break;
        }
    }
}
