/*
 * Reuses CommentAdapter but caps the rows at three: 5 comments give 3 rows, 2 give 2, and a null
 * or empty list gives 0.
 */
package com.quarilia.sanyatourism.total.detail;

import android.app.Activity;

import com.quarilia.sanyatourism.total.model.CommentObject;

import java.util.List;

public class DetailCommentAdapter extends CommentAdapter {
    public DetailCommentAdapter(Activity activity, List<CommentObject> commentObjectList) {
        super(activity, commentObjectList);
    }

    @Override
    public int getItemCount() {
        int c = getDataSetCount();
        return (c > 3) ? 3 : c;
    }

}
