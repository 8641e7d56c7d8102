/*
 * Loads the favourite tutor list from the studentCollect endpoint, shows it in a ListView, and
 * lets the user remove picked entries or all of them. init wires the header and starts the first
 * query, and the reply goes to render, which builds the adapter and the row click handler. The
 * header's management button puts the adapter into selection mode and shows the bottom bar, whose
 * buttons are handled in click. mAdapter, mListItems and isSelectAll are shared by all these
 * paths. The button handlers check mAdapter for null because it exists only after a successful
 * reply.
 */
package com.galbebex.mobile.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.StringMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.galbebex.mobile.R;
import com.galbebex.mobile.activity.home.TeacherDetailActivity;
import com.galbebex.mobile.adapter.TeacherCollectListAdapter;
import com.galbebex.mobile.base.BaseActivity;
import com.galbebex.mobile.substance.ResultModel;
import com.galbebex.mobile.tools.Constant;
import com.galbebex.mobile.tools.ResourceUtil;
import com.galbebex.mobile.tools.XUtil;
import com.galbebex.mobile.view.HeaderHasOtherButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * name:CollectActivity
 * describe:我的收藏
 */
public class CollectActivity extends BaseActivity {

    @ViewInject(R.id.header)
    private HeaderHasOtherButtonView header;

    @ViewInject(R.id.lvTeachers)
    private ListView lvTeachers;

    @ViewInject(R.id.btnBack)
    private LinearLayout btnBack;

    @ViewInject(R.id.bottom)
    private LinearLayout bottom;

    @ViewInject(R.id.btn_allselect)
    private TextView btn_allselect;
    /**
     * True when the whole list is marked. click then sends the remove-all request instead of a
     * per-item delete. Both the button and the adapter callback keep this flag in step with the
     * label of btn_allselect.
     */
    private boolean isSelectAll;
    /**
     * Null until the first reply with code "200"; render and a successful netDelete each replace
     * it with a new adapter.
     */
    private TeacherCollectListAdapter mAdapter;
    /**
     * Rows from the TutorList array of the last reply; positions reported by the adapter index
     * into this list.
     */
    private List<StringMap> mListItems;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect_list);
        // inject fills the @ViewInject fields and binds click, so it has to run after
        // setContentView and before init touches any field.
        ViewUtils.inject(this);
    }

    @Override
    public void init() {
        header.setCallback(new HeaderHasOtherButtonView.HeaderCallback() {
            @Override
            public void setTitle(TextView tvTitle) {
                tvTitle.setText(ResourceUtil.getStringByID(CollectActivity.this, R.string.my_favorite));
            }

            @Override
            public void goBack(LinearLayout btnBack) {
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void otherButton(TextView btnOther) {
                btnOther.setText(ResourceUtil.getStringByID(CollectActivity.this, R.string.management));
                // Does nothing until an adapter exists; it resets isSelectAll and its label so
                // each new selection starts unmarked.
                btnOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapter != null) {
                            mAdapter.setSelect(View.VISIBLE);
                            bottom.setVisibility(View.VISIBLE);
                            isSelectAll = false;
                            btn_allselect.setText("全选");
                        }
                    }
                });
            }
        });

        // Runs asynchronously; the list appears only when the reply reaches render.
        netQueryCollect();

    }

    /**
     * 渲染老师列表
     */
    @SuppressWarnings("unchecked")
    private void render(String jsonData) {
        Gson gson = new Gson();
        ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
        // Only code "200" counts as success; any other code shows the server's content text and
        // leaves the current adapter and list untouched.
        if (resultModel.getCode().equals("200")) {
            // datas is parsed untyped into a StringMap, so TutorList arrives as a list of
            // StringMap rows, one per tutor.
            mListItems = (ArrayList<StringMap>) ((StringMap) resultModel.getDatas()).get("TutorList");
            mAdapter = new TeacherCollectListAdapter(this, mListItems, R.layout.item_collect_teacher, new TeacherCollectListAdapter.Callback() {
                @Override
                public void changeTextView(int which) {
                    // The adapter reports selection changes through which: 0 resets label and flag
                    // to unselected, 1 sets them to all-selected, and other values change nothing.
                    switch (which) {
                        case 0:
                            btn_allselect.setText("全选");
                            isSelectAll = false;
                            break;
                        case 1:
                            btn_allselect.setText("取消全选");
                            isSelectAll = true;
                            break;
                    }
                }
            });
            lvTeachers.setAdapter(mAdapter);
            lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes mListItems directly, so row order must match the list given
                    // to the adapter; the row's tutorId is the only extra passed to
                    // TeacherDetailActivity.
                    StringMap itemMap = mListItems.get(position);
                    Intent intent = new Intent(CollectActivity.this, TeacherDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("tutorId", (String) itemMap.get("tutorId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            baseUtil.makeText(this, resultModel.getContent());
        }
    }

    @Override
    public void operation() {
        // Re-runs the query and clears the select-all flag; the label of btn_allselect is not
        // reset here.
        netQueryCollect();
        isSelectAll = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnClick({R.id.btnBack, R.id.btn_allselect, R.id.btn_delete, R.id.btn_cancel})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_cancel:
                if (mAdapter != null) {
                    // Cancel hides the selection controls and bottom bar but leaves isSelectAll
                    // unchanged.
                    mAdapter.setSelect(View.GONE);
                    bottom.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_delete:
                if (mAdapter != null) {
                    // With everything marked, the remove-all request goes out with no parameters.
                    // Otherwise setDeletePosition runs first, and a per-item delete is sent only
                    // when getListPosition is non-empty, so pressing delete with nothing picked
                    // sends nothing.
                    if (isSelectAll) {
                        netDeleteAll();
                    } else {
                        mAdapter.setDeletePosition();
                        if (mAdapter.getListPosition().size() > 0) {
                            netDelete();
                        }
                    }
                }
                break;
            case R.id.btn_allselect:
                // Ignored while the adapter holds no rows; otherwise the flag flips, the label
                // follows it, and setSelectAll passes the new state to the adapter.
                if (mAdapter != null && mAdapter.mData.size() > 0) {
                    isSelectAll = !isSelectAll;
                    if (isSelectAll) {
                        btn_allselect.setText("取消全选");
                    } else {
                        btn_allselect.setText("全选");
                    }
                    mAdapter.setSelectAll(isSelectAll);
                }
                break;
        }
    }

    /**
     * 删除所有收藏
     */
    private void netDeleteAll() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // Success means code "200" only; the rows are then cleared and the bottom bar hidden,
        // while other codes are dropped without the message that render shows.
        xUtil.sendRequestByPost(this, XUtil.setMethod("/studentCollect.action?action=removeAll"), paramsMap, new XUtil.PostCallbackIA() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                //解析json
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    clearList();
                    bottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(CollectActivity.this, Constant.NETWORK_ERROR);
                baseUtil.infoLog(msg);
            }
        });
    }

    /**
     * 查询收藏
     */
    private void netQueryCollect() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        xUtil.sendRequestByPost(this, XUtil.setMethod("/studentCollect.action"), paramsMap, new XUtil.PostCallbackIA() {
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;

                //数据渲染
                render(jsonData);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(CollectActivity.this, Constant.NETWORK_ERROR);
                baseUtil.infoLog(msg);
            }
        });
    }

    /**
     * 删除收藏
     */
    private void netDelete() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < mAdapter.getListPosition().size(); i++) {
            // Each selected position is turned into that row's id through mListItems, so the
            // positions must still refer to the list as it was rendered.
            ids.add((String) mListItems.get(mAdapter.getListPosition().get(i)).get("id"));
        }
        // ArrayList.toString gives "[a, b]"; cutting the first and last character leaves the
        // comma-separated ids. For example, "12" and "15" become "[12, 15]" and then "12, 15",
        // sent as the single id parameter.
        String id = ids.toString().substring(1, ids.toString().length() - 1);
        paramsMap.put("id", id);
        xUtil.sendRequestByPost(this, XUtil.setMethod("/studentCollect.action?action=remove"), paramsMap, new XUtil.PostCallbackIA() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> void onSuccess(ResponseInfo<T> responseInfo) {
                String jsonData = (String) responseInfo.result;
                //解析json
                Gson gson = new Gson();
                ResultModel resultModel = gson.fromJson(jsonData, ResultModel.class);
                if (resultModel.getCode().equals("200")) {
                    bottom.setVisibility(View.GONE);
                    // Rows are removed by object from a copy while positions are still looked up
                    // in the untouched mListItems. Removing by index would shift later rows: with
                    // positions 1 and 3 in five rows, removing row 1 first would move old row 3 to
                    // index 2.
                    List<StringMap> datas = new ArrayList<StringMap>();
                    datas.addAll(mListItems);
                    for (int i = 0; i < mAdapter.getListPosition().size(); i++) {
                        datas.remove(mListItems.get(mAdapter.getListPosition().get(i)));
                    }
                    // The same list object is emptied and refilled rather than replaced, so
                    // mListItems keeps its identity while the adapter is rebuilt over it.
                    mListItems.clear();
                    mAdapter = null;
                    mListItems.addAll(datas);

                    // A fresh adapter over the trimmed list also drops the old adapter's selection
                    // state; the callback and click listener repeat the ones set up in render.
                    mAdapter = new TeacherCollectListAdapter(CollectActivity.this, mListItems, R.layout.item_collect_teacher, new TeacherCollectListAdapter.Callback() {
                        @Override
                        public void changeTextView(int which) {
                            switch (which) {
                                case 0:
                                    btn_allselect.setText("全选");
                                    isSelectAll = false;
                                    break;
                                case 1:
                                    btn_allselect.setText("取消全选");
                                    isSelectAll = true;
                                    break;
                            }
                        }
                    });
                    lvTeachers.setAdapter(mAdapter);
                    lvTeachers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            StringMap itemMap = mListItems.get(position);
                            Intent intent = new Intent(CollectActivity.this, TeacherDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tutorId", (String) itemMap.get("tutorId"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                baseUtil.makeText(CollectActivity.this, Constant.NETWORK_ERROR);
                baseUtil.infoLog(msg);
            }
        });
    }

    //清空数据
    private void clearList() {
        // Reached only after a successful remove-all reply; it empties mListItems, then notifies
        // and resets the adapter so the view shows no rows.
        mListItems.clear();
        mListItems.addAll(mListItems);
        mAdapter.notifyDataSetChanged();
        mAdapter.reset();
    }
}
