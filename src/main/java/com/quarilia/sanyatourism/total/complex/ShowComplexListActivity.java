/*
 * Shows a list of ComplexObject items in a RecyclerView under a titled toolbar. Callers open it
 * through gotoShowComplexListActivity, which packs the title and the serialized list into the
 * intent extras. onCreate reads them back through getData before building the views, then hands
 * the copied list to a ComplexItemAdapter. Item presses come back through the adapter listener and
 * go to ComplexItemPressHandler.processPress with this activity as the context.
 */
package com.quarilia.sanyatourism.total.complex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.ComplexObject;
import com.quarilia.sanyatourism.guidedevice.ApplyConfigClass;
import com.quarilia.sanyatourism.total.MyActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowComplexListActivity extends MyActivity implements View.OnClickListener, ComplexItemAdapter.OnComplexItemAdapterItemPressListener {

    /**
     * Extras key shared by the sender in gotoShowComplexListActivity and the reader in getData.
     */
    private static final String SERIALIZABLE_TAG = "list";
    private RecyclerView recyclerView;

    private ComplexItemAdapter complexItemAdapter;

    private List<ComplexObject> complexObjectList;



    public static void gotoShowComplexListActivity(Activity fromActivity, List<ComplexObject> complexObjectList, String title) {
        // A null activity or list starts nothing; the list must also implement Serializable, such
        // as an ArrayList, or the cast below throws ClassCastException.
        if (fromActivity != null && complexObjectList != null) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);

            bundle.putSerializable(SERIALIZABLE_TAG, (Serializable) complexObjectList);
            Class<?> toclass = ShowComplexListActivity.class;
            toclass = ApplyConfigClass.getTrueClassWithConfig(toclass);
            Intent intent = new Intent(fromActivity, toclass);
            intent.putExtras(bundle);

            fromActivity.startActivity(intent);
        }

    }


    private String title;
    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        // Runs before the views are built so that title and complexObjectList are already set when
        // the toolbar and adapter use them.
        getData();

        setContentView(R.layout.activity_show_complex_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (title != null) {
            actionBar.setTitle(title);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        complexItemAdapter = new ComplexItemAdapter(recyclerView, complexObjectList, true);
        recyclerView.setAdapter(complexItemAdapter);

        complexItemAdapter.setOnComplexItemAdapterItemPressListener(this);
    }

    //从Intent获取数据。
    private void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        title = bundle.getString("title", null);

        // A missing value, or one that is not a List, ends the activity; the elements themselves
        // are not type-checked here.
        Object object = bundle.getSerializable(SERIALIZABLE_TAG);
        if (object == null) {
            finish();
            return;
        }
        List<ComplexObject> tempList = null;
        if (object instanceof List) {
            tempList = (List<ComplexObject>) object;
        }

        if (tempList == null) {
            finish();
            return;
        }
        // The entries are copied into a new ArrayList owned by this activity, then the
        // deserialized list is cleared, so afterwards only the copy holds them.
        this.complexObjectList = new ArrayList<>();
        this.complexObjectList.addAll(tempList);
        tempList.clear();

    }



    @Override
    public void onClick(View v) {

    }

    @Override
    public void onComplexItemAdapterItemPress(ComplexItemAdapter complexItemAdapter, int position, int pressType) {
        // The adapter and position are forwarded unchanged, so position must still index the
        // adapter's current list.
        ComplexItemPressHandler.processPress(complexItemAdapter, position, this, pressType);
    }
}
