/*
 * Shows a paged comment list for one item, chosen by the id and type passed in the intent, and
 * lets the user post a new comment. onCreate reads the extras and picks a user, builds the views,
 * switches the login panels, then requests the first page. Pages load through GetCommentAsyncTask:
 * each callback parses the JSON, sorts by comment id, newest first, and grows the shared comments
 * list that the adapter shows. nowPage counts the pages loaded so far, and the recycler view's
 * load-more callback asks for the next one. Posting goes through SubmitCommentAsyncTask, and on
 * success the new comment is put at the top of the list on the device.
 */
package com.quarilia.sanyatourism.total.detail;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarilia.sanyatourism.MyApp;
import com.quarilia.sanyatourism.R;
import com.quarilia.sanyatourism.data.DataLoad;
import com.quarilia.sanyatourism.happytour.utils.OtherAppUtil;
import com.quarilia.sanyatourism.total.MyActivity;
import com.quarilia.sanyatourism.total.model.CommentObject;
import com.quarilia.sanyatourism.total.model.UserObject;
import com.quarilia.sanyatourism.total.network.IOStatusObject;
import com.quarilia.sanyatourism.total.network.ServerConnectionReturn;
import com.quarilia.sanyatourism.total.user.LoginActivity;
import com.quarilia.sanyatourism.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends MyActivity implements View.OnClickListener, MyRecyclerView.onLoadMoreListener {

    /**
     * Request code used to tell the login screen's result apart in onActivityResult.
     */
    private static final int LOGIN = 1;
    /**
     * Both stay -1 when the intent has no such extra; an id of -1 makes onCreate finish the
     * activity.
     */
    private int id = -1, type = -1;
    private String title;
    private LinearLayout ll_not_login, ll_login, ll_load;
    private TextView tv_no_comment;
    private AppCompatEditText et_edit;
    private AppCompatButton btn_send;
    private ProgressBar send_progressBar, load_progressBar;
    private MyRecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private List<CommentObject> comments;
    private UserObject userObject;

    /**
     * Number of pages loaded so far, not the page being requested; loadData asks for nowPage + 1
     * and this is raised only when a page brings at least one comment.
     */
    private int nowPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type", -1);
        id = bundle.getInt("id", -1);
        title = bundle.getString("name");
        if (id == -1) {
            finish();
        }
        // Without a logged-in user, the guest UserObject below is used, so userObject is not null
        // once onCreate has run and posting can go ahead.
        userObject = MyApp.getInstance().getUserObject();
        if (userObject == null) {
            // fall back to the guest account
            userObject = new UserObject("", "", "", 86, "1234567890", "", 18, "GUEST_PW_HASH_PLACEHOLDER");
        }
        initView();
        changeView();
        loadData(nowPage);
    }

    private void initView() {
        setContentView(R.layout.activity_comment);
        ((TextView) findViewById(R.id.loading)).setText(OtherAppUtil.getLangStr("loading"));
        ((TextView) findViewById(R.id.login_and_submit_comment)).setText(OtherAppUtil.getLangStr("login_and_submit_comment"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_not_login = (LinearLayout) findViewById(R.id.ll_not_login);
        ll_not_login.setOnClickListener(this);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        send_progressBar = (ProgressBar) findViewById(R.id.send_progressBar);
        send_progressBar.setVisibility(View.GONE);
        btn_send = (AppCompatButton) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_send.setText(OtherAppUtil.getLangStr("txt_submit"));
        et_edit = (AppCompatEditText) findViewById(R.id.et_edit);
        et_edit.setHint(OtherAppUtil.getLangStr("comment_send_hint"));

        load_progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        load_progressBar.setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreListener(this);
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments);
        recyclerView.setAdapter(commentAdapter);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        ll_load.setVisibility(View.GONE);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        tv_no_comment.setText(OtherAppUtil.getLangStr("no_comment_show"));
        // The "no comment" text starts hidden and is shown only when the first page fails to
        // parse.
        hideNoComment();
    }

    private void showNoComment() {
        if (tv_no_comment.getVisibility() != View.VISIBLE) {
            tv_no_comment.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoComment() {
        if (tv_no_comment.getVisibility() != View.GONE) {
            tv_no_comment.setVisibility(View.GONE);
        }
    }

    private void changeView() {
        boolean isLogin = MyApp.getInstance().isLogin();
        // The input panel is shown when the app reports a login or when any user object is held,
        // which includes the guest account set in onCreate; it can only fall back to the login
        // prompt after onActivityResult reloads a null user.
        if (!isLogin && userObject != null) {
            isLogin = true;
        }
        if (isLogin) {
            ll_not_login.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
            if (commentAdapter != null) {
                commentAdapter.notifiISLogin();
            }
        } else {
            ll_not_login.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
        }
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, LOGIN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendMessage(et_edit.getText().toString().trim());
                break;
            case R.id.ll_not_login:
                gotoLoginActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN:
                // Reloads the user from the app on any result code, so a cancelled login can set
                // userObject to null, and the next send is then refused.
                userObject = MyApp.getInstance().getUserObject();
                changeView();
                break;
        }
    }

    private void loadData(final int page) {
        // Pages are 1-based on the server: with nowPage 0 this asks for page 1 and shows the
        // full-screen spinner, while later pages show the small footer loader instead.
        final int loadPage = page + 1;
        if (loadPage == 1) {
            load_progressBar.setVisibility(View.VISIBLE);
        } else {
            ll_load.setVisibility(View.VISIBLE);
        }
        new GetCommentAsyncTask(id, type, loadPage, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject io) {
                if (io.getStatus() == 111) {
                    String result = io.getRaw();
                    List<CommentObject> commentObjects = new ArrayList<>();
                    try {
                        JSONArray jsStatuses = new JSONArray(result);
                        // the first page carries an extra leading entry that is skipped
                        if (loadPage == 1) {
                            // Rebuilds the array from index 1, because org.json's JSONArray cannot
                            // drop its first element in place here; for a first page of 11
                            // entries, 10 comments are parsed.
                            JSONArray jsStatus = new JSONArray();
                            for (int i = 1; i < jsStatuses.length(); i++) {
                                jsStatus.put(jsStatuses.get(i));
                            }
                            jsStatuses = jsStatus;
                        }
                        for (int i = 0; i < jsStatuses.length(); i++) {
                            JSONObject jo = jsStatuses.getJSONObject(i);
                            int c_id = DataLoad.getIntVal(jo.getString("comment_id"));
                            int u_id = DataLoad.getIntVal(jo.getString("user_id"));
                            String desc = jo.getString("comment_desc");
                            long time = Long.parseLong(jo.getString("time"));
                            String image = jo.getString("image");
                            String userphone = jo.getString("user_phone");
                            String username = jo.getString("user_name");
                            // An entry whose parsed ids or time equal -1 is dropped, not shown,
                            // and the rest of the page goes on.
                            if (c_id != -1 && u_id != -1 && desc != null && time != -1 && image != null && userphone != null && username != null) {
                                CommentObject commentObject = new CommentObject(c_id, u_id, desc, time, image, userphone, username);
                                commentObjects.add(commentObject);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error stops the loop; comments parsed before it are still kept
                        // and shown, and only a failed first request shows the "no comment" text.
                        if (page == 0) {
                            showNoComment();
                        }
                    }
                    // Sorting by comment_id ascending and then reversing gives newest first: ids
                    // 5, 9, 7 become 5, 7, 9 and then 9, 7, 5.
                    Collections.sort(commentObjects, new Comparator<CommentObject>() {
                        @Override
                        public int compare(CommentObject commentObject, CommentObject t1) {
                            Integer code1 = Integer.valueOf(commentObject.getComment_id());
                            Integer code2 = Integer.valueOf(t1.getComment_id());
                            return code1.compareTo(code2);
                        }
                    });
                    Collections.reverse(commentObjects);
                    // nowPage is raised before updateAdapterView, which relies on it being 1 for
                    // the first page. An empty page leaves nowPage as it is, so the next load-more
                    // asks for the same page again, and the short toast appears only once a page
                    // has loaded.
                    if (commentObjects.size() > 0) {
                        CommentActivity.this.nowPage++;
                        updateAdapterView(commentObjects);
                    } else {
                        if (CommentActivity.this.nowPage != 0) {
                            Toast.makeText(CommentActivity.this, "没有了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Both loaders are hidden whatever the status or parse result, so a failed request
                // never leaves a spinner showing.
                if (load_progressBar.getVisibility() == View.VISIBLE) {
                    load_progressBar.setVisibility(View.GONE);
                }
                if (ll_load.getVisibility() == View.VISIBLE) {
                    ll_load.setVisibility(View.GONE);
                }
            }
        }).execute();
    }

    private void updateAdapterView(List<CommentObject> commentObjects) {
        // nowPage has already been raised, so 1 means the first page: it replaces the whole list.
        // Later pages are appended, and only the new range is reported to the adapter.
        if (nowPage == 1) {
            comments.clear();
            comments.addAll(commentObjects);
            commentAdapter.notifyDataSetChanged();
        } else {
            int initSize = comments.size();
            comments.addAll(commentObjects);
            commentAdapter.notifyItemRangeInserted(initSize, commentObjects.size());
        }
        if (nowPage > 1) {
            // Only after load-more pages, loadFinish(null) is posted through the view's handler
            // with a 1000 ms delay, so it runs on the UI thread after the new rows are in.
            recyclerView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.loadFinish(null);
                }
            }, 1000);
        }
    }

    private void sendMessage(final String message) {
        // The caller passes the trimmed text, so input made only of spaces is refused with the
        // "cannot be empty" toast, and so is a send with no user.
        if (message == null || message.isEmpty() || userObject == null) {
            Toast.makeText(this, OtherAppUtil.getLangStr("comment_cannot_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        new SubmitCommentAsyncTask(id, type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), message, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject io) {
                if (io.getStatus() == 111) {
                    String result = io.getRaw();
                    // Stays -1 when the reply is not a JSON object with a status, which then takes
                    // the failure path.
                    int status = -1;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        status = jsonObject.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (status == 190) {
                        //更新ui
                        et_edit.setText(null);
                        // Tells the activity that started this one, if it asked for a result, that
                        // a comment was posted.
                        setResult(RESULT_OK);
                        // The local copy has id Integer.MAX_VALUE and an empty image, uses the
                        // current device time, and is put at index 0 by hand, since the list is
                        // not sorted again.
                        CommentObject commentObject = new CommentObject(Integer.MAX_VALUE, userObject.getUser_id(), message, System.currentTimeMillis(), "", userObject.getUser_phone(), userObject.getUser_name());
                        comments.add(0, commentObject);
                        recyclerView.smoothScrollToPosition(0);
                        commentAdapter.notifyDataSetChanged();
                        hideNoComment();
                    } else {
                        sendCommentFail();
                    }
                } else {
                    sendCommentFail();
                }
                // The send button comes back after each reply, success or failure, undoing the
                // hiding done just after execute.
                if (btn_send.getVisibility() != View.VISIBLE) {
                    btn_send.setVisibility(View.VISIBLE);
                }
            }
        }, send_progressBar).execute();
        // INVISIBLE rather than GONE keeps the button's space in the layout, and the task is
        // handed send_progressBar while a send is in flight.
        btn_send.setVisibility(View.INVISIBLE);
    }

    private void sendCommentFail() {
        Toast.makeText(this, OtherAppUtil.getLangStr("comment_send_fail"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadMore() {
        // Asks for the page after the last one that brought comments, as loadData adds one to
        // nowPage.
        loadData(nowPage);
    }
}
