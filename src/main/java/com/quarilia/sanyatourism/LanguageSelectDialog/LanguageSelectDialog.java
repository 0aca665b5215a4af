/*
 * Shows a dialog that lists languages in a RecyclerView and records which row the user taps.
 * commonInit inflates the layout, sets the localised title and attaches a LanguageSelectAdapter
 * that reports clicks back to this dialog. Before each show, adjustLayout fits the list height to
 * the screen space below the title and margins, trimmed to whole rows. A tap stores the position,
 * which getSelectPosition returns, and dismisses the dialog.
 */
package com.quarilia.sanyatourism.LanguageSelectDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;

import java.util.List;

public class LanguageSelectDialog extends Dialog implements LanguageSelectAdapter.OnItemSelectedListener {
    private Context context;
    private CardView cardView;
    private TextView tv_title;
    /**
     * Holds -1 until a row is tapped, and after that the adapter position of the last tap.
     */
    private int select_position = -1;
    private RecyclerView recyclerView;
    private LanguageSelectAdapter adapter;

    public int getSelectPosition() {
        return select_position;
    }

    public void setSelectPosition(int select_position) {
        this.select_position = select_position;
    }

    public List<String[]> itemList;

    public LanguageSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        commonInit();
    }

    protected LanguageSelectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        commonInit();
    }

    /**
     * The delegated constructor already runs commonInit while itemList is still null. The second
     * call here rebuilds the content and the adapter, so the final adapter holds this list.
     */
    public LanguageSelectDialog(@NonNull Context context, List<String[]> itemList) {
        this(context, R.style.LanguageSelect);
        this.itemList = itemList;
        this.context = context;
        commonInit();
    }

    private void commonInit() {
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.DialogPlusAnim);
        setContentView(R.layout.dialog_language_select);
        cardView = (CardView) findViewById(R.id.cardView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(OtherAppUtil.getLangStr("txt_language_select_dialog"));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LanguageSelectAdapter(itemList, this);
        adapter.setOnItemSelectedListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show() {
        // The list height is sized before super.show, so it is already set when the window first
        // appears.
        adjustLayout();
        super.show();
    }

    private void adjustLayout() {
        //获得tv_title的高度
        int iTitleHeight = tv_title.getLayoutParams().height;
        //获得CardView的总垂直外边距
        int iAllVerticalMarginHeight = getAllVerticalMarginHeight(cardView);
        //获得显示器的高度
        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;

        // Example: a 1920 px screen, 64 px of margins, a 120 px title and a 72 px status bar leave
        // 1920-64-120-72 = 1664 px for the list.
        int iContentViewHeight = screenHeight - iAllVerticalMarginHeight - iTitleHeight - getStatusBarHeight(context);
        //获得所有Item的高度之和
        int iCountItemsHeight = itemList.size() * iTitleHeight;

        //如果总Item高度之和>内容高度 --> 将Item高度向下取整
        if (iCountItemsHeight > iContentViewHeight) {
            // Each row is taken to be as tall as the title, so the title needs a fixed pixel
            // height in its layout params. With 20 rows (2400 px) against 1664 px, this gives
            // (1664/120)*120 = 13*120 = 1560 px.
            iCountItemsHeight = (iContentViewHeight / iTitleHeight) * iTitleHeight;
        }
        recyclerView.getLayoutParams().height = iCountItemsHeight;
        adapter.notifyDataSetChanged();
    }

    private int getStatusBarHeight(Context context) {
        final Resources res = context.getResources();
        final int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = -1;
        if (resourceId > 0) {
            height = res.getDimensionPixelSize(resourceId);
        } else {
            // Used when the platform dimension is missing: 24 dp on API 23 and up, 25 dp below,
            // rounded up. At density 3.0 on API 23 this is 72 px.
            height = (int) Math.ceil((Build.VERSION.SDK_INT >= 23 ? 24 : 25) * res.getDisplayMetrics().density);
        }
        return height;
    }

    private int getAllVerticalMarginHeight(View view) {
        int allVerticalMarginHeight = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margins from LinearLayout params are counted. Under any other parent type, the card
        // adds 0.
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
            allVerticalMarginHeight += linearLayoutParams.topMargin;
            allVerticalMarginHeight += linearLayoutParams.bottomMargin;
        }
        return allVerticalMarginHeight;
    }

    @Override
    public void onClick(int select_position) {
        // The position is stored before dismissing, so code that runs on dismissal reads the new
        // value.
        setSelectPosition(select_position);
        this.dismiss();
    }
}
