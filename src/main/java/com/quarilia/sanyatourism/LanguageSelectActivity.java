/*
 * Shows a language picker dialog over a splash image; when it is dismissed, the chosen row's
 * second element, a package name, decides whether to close, warn, request a download or launch
 * that package.
 */
package com.quarilia.sanyatourism;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarilia.sanyatourism.LanguageSelectDialog.LanguageSelectDialog;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.trace.DialogUtil;

import java.util.List;

public class LanguageSelectActivity extends MyActivity implements DialogInterface.OnDismissListener{
	
	private LanguageSelectDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_select);

		ImageView ivContent = (ImageView) findViewById(R.id.iv_bg_landscape);
		ivContent.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.splash_bg));
		ivContent.setVisibility(View.VISIBLE);
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();

        showDialog();
    }

    private void showDialog(){
        // The null check means the dialog is built and shown only once per activity instance, not
        // on every resume.
        if(dialog == null){
        	List<String[]> itemList = OtherAppUtil.getLanguageList();
        	dialog = new LanguageSelectDialog(this, itemList);
        	dialog.setOnDismissListener(this);
			dialog.setCanceledOnTouchOutside(false);
        	dialog.show();
        }
    }
    
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if(dialogInterface instanceof LanguageSelectDialog != true){
			return;
		}
		LanguageSelectDialog dialog = (LanguageSelectDialog)dialogInterface;
		int position = dialog.getSelectPosition();
		// A negative position means nothing was picked, so the activity just closes.
		if(position < 0){
			finish();
			return;
		}
		String[] item = dialog.itemList.get(position);
		String packName = item[1];
		// Picking the running package's own language needs no switch.
		if(packName.equals(MyApp.getInstance().getPackageName())){//当前版本
			finish();
        }else{//切换到所选语言的版本
        	// Unlike the other branches, this one leaves the activity open.
        	if(packName.equals("")){//没有对应版本的包名
        		Toast.makeText(this, "系统没有设置对应的版本", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	// When the package cannot be opened, a broadcast asks for its update instead of
        	// launching it.
        	if(!MyApp.getInstance().checkPackInfo(packName)){//因为打不开，所以重新下载
				MyApp.sendBroadcastForSoftUpdate(packName);
				finish();
				return;
        	}
			// The wait dialog and the guide control are set before the chosen package is started.
			DialogUtil.createGenericDialog(this, OtherAppUtil.getLangStr("switch_language_wait"));
			DefinitionAdv.setCurrentGuideControl(packName);
			MyApp.getInstance().startAppForPackName(packName);
			finish();
        }
	}
}
