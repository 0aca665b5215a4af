/*
 * Shows an author page: onCreate sets localized captions, paints the background from an asset
 * image named by the launching intent, shows a generated author picture, and fills the name,
 * homepage, mailbox and quotation fields from a per-language asset file. All of this runs once,
 * after the base class has stored the package root and screen size. Afterwards the only actions
 * are the toolbar back arrow and the button that opens feedback.
 */
package com.quarilia.sanyatourism;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.happytour.utils.Configure;
import com.quarilia.sanyatourism.happytour.utils.DefinitionAdv;
import com.quarilia.sanyatourism.happytour.utils.GenUtil;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.happytour.utils.feedBackUtil;
import com.quarilia.sanyatourism.image.ImageDownLoader;
import com.quarilia.sanyatourism.image.NewImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AuthorInformation extends BaseAppCompatActivity {
    private String TAG = "AuthorInformation";

    ImageView authorhead;
    TextView txt_name,txt_homepage,txt_qq,txt_ausay;
    private Button btn_userfeedback;
    InputStream isAuthorPic = null;
    List<String> all_text = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorinformation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        // The navigation arrow goes through onBackPressed, so it behaves like the device Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Captions are looked up by key through getLangStr, so the current language's string
        // replaces the layout's own text.
        TextView tv=(TextView)findViewById(R.id.autheris);
        tv.setText(OtherAppUtil.getLangStr("autheris"));
        tv=(TextView)findViewById(R.id.au_hompage);
        tv.setText(OtherAppUtil.getLangStr("au_hompage"));
        tv=(TextView)findViewById(R.id.contant);
        tv.setText(OtherAppUtil.getLangStr("contant"));
        tv=(TextView)findViewById(R.id.quotations);
        tv.setText(OtherAppUtil.getLangStr("quotations"));

        all_text.clear();
        authorhead = (ImageView)findViewById(R.id.authorhead);
        txt_name = (TextView)findViewById(R.id.txt_name);
        txt_homepage = (TextView)findViewById(R.id.txt_homepage);
        txt_qq = (TextView)findViewById(R.id.txt_qq);
        txt_ausay =(TextView)findViewById(R.id.txt_ausay);
        btn_userfeedback=(Button)findViewById(R.id.btn_feedback);
        // The label comes from the "retry" key, while a click opens the feedback screen with this
        // activity as context.
        btn_userfeedback.setText(OtherAppUtil.getLangStr("retry"));
        btn_userfeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                feedBackUtil.gotoFeedback(AuthorInformation.this);
            }
        });

        RelativeLayout rl = (RelativeLayout)findViewById(R.id.authorbk);
        Bundle bundle = getIntent().getExtras();
        // Defaults to an empty name when there are no extras or no "img" entry, so the asset path
        // then ends with the separator.
        String strImg = "";
        if(bundle != null){
            strImg = bundle.getString("img", "");
        }
        GenUtil.print(TAG,"strImg = "+strImg);
        InputStream is = null;
        // An IOException is only printed and leaves is null, so the rest of the screen is still
        // built.
        try {
            is = getAssets().open("mainresourse"+File.separator+strImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable img = Drawable.createFromStream(is,null);
        ImageDownLoader imageDownLoader =ImageDownLoader.getInstance();
        rl.setBackground(img);
        GenUtil.print(TAG, DefinitionAdv.SUMMERPALACE_AUTHOR_PATH + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);

        // The picture from makeAuthorPic is put in the downloader's memory cache under the
        // SUMMERPALACE_AUTHOR_ICO key before it is shown.
        Bitmap bw = NewImageUtil.makeAuthorPic(this);
        imageDownLoader.addBitmapToMemoryCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO, bw);
        authorhead.setImageBitmap(bw);

        // The file name is itself the current language's "authorinfo" string, so each language can
        // read a different file in the same folder; every value below is read from it as UTF-8.
        String path = DefinitionAdv.SUMMERPALACE_AUTHOR_FOLDER+ File.separator+ OtherAppUtil.getLangStr("authorinfo");
        String aut_name = Configure.getValueFromAsset(this, path, "aut_name", "utf-8");
        String aut_url =Configure.getValueFromAsset(this,path,"aut_url","utf-8");
        String tmp =Configure.getValueFromAsset(this,path,"aut_context","utf-8");
        // '#' has no special meaning in a regex, so every '#' becomes a line break, e.g.
        // "line1#line2" shows as two lines; the mailbox value gets the same treatment.
        String tmp2=tmp.replaceAll("#","\n");
        String aut_context = tmp2;
        tmp =Configure.getValueFromAsset(this,path,"aut_mailbox","utf-8");
        tmp2=tmp.replaceAll("#","\n");
        String aut_Mailbox = tmp2;
        txt_name.setText(aut_name);
        txt_qq.setText(aut_Mailbox);
        txt_homepage.setText(aut_url);
        txt_ausay.setText(aut_context);
    }
}
