/*
 * A screen for picking labels for a customer or an agent, chosen by the "type" extra. loadData
 * fetches the label definitions and the already-saved tags, and callbackSuccess stores them and
 * fills a list whose rows show either a one-line summary or the full choice group. Picks are
 * stored on each CustomerLabelEntity's selectedTags, so they survive row recycling; cascade labels
 * are picked in a popup. saveLabels flattens the saved and new picks into one "@"-joined string
 * and posts it, and a successful submit response ends the screen with RESULT_OK.
 */
package com.telretra.sojourn;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.telretra.sojourn.adapter.BaseAdapterHelper;
import com.telretra.sojourn.adapter.QuickAdapter;
import com.telretra.sojourn.app.GlobalApplication;
import com.telretra.sojourn.common.Define;
import com.telretra.sojourn.entity.CustomerLabelEntity;
import com.telretra.sojourn.popupwindow.CascadingPopWin;
import com.telretra.sojourn.util.JSONHelper;
import com.telretra.sojourn.util.StringUtil;
import com.telretra.sojourn.xs.view.base.ChooseLabelsGroupView;
import com.telretra.sojourn.xs.view.base.LabelSingleLineView;
import com.telretra.sojourn.xs.view.base.NoScollList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择标签
 */
public class LeadToSelectCustomerLabelsActivity extends BaseQueryActivity {

    private NoScollList noScollList;
    private QuickAdapter<CustomerLabelEntity> quickAdapter;

    /**
     * Tags from the server's tagsContent, put ahead of the new picks on every save.
     */
    private List<String> selectedData = new ArrayList<String>();
    /**
     * Rebuilt from scratch on each saveLabels call.
     */
    private List<String> newSelData = new ArrayList<String>();
    private String applyId = "";

    private String customerId = "";
    private int type = 0; // 0 添加顾客标签 1 添加经纪人标签

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_to_select_customer_labels_activity);
        setTitleAndBackButton(getString(R.string.select_customer_label_title), true);
        applyId = getIntent().getStringExtra("applyId");
        if (getIntent().hasExtra("customerId"))
            customerId = getIntent().getStringExtra("customerId");
        if (getIntent().hasExtra("type"))
            type = getIntent().getIntExtra("type", 0);

        initView();
        loadData();
    }

    /**
     * Both URLs get the token and applyId as query parameters, which is why callbackSuccess
     * matches responses by URL prefix.
     */
    private void loadData() {
        if (type == 0) {
            ajax(Define.URL_GET_LEAD_CUSTOMER_LABEL + "?token=" + GlobalApplication.sharePreferenceUtil.getAgent().agentToken
                    + "&applyId=" + applyId, null, true);

        } else {
            ajax(Define.URL_GET_LEAD_SALER_LABEL + "?token=" + GlobalApplication.sharePreferenceUtil.getAgent().agentToken
                    + "&applyId=" + applyId, null, true);
        }
    }

    private Map<Integer, List<String>> listMap = new HashMap<Integer, List<String>>();

    private void initView() {
        noScollList = (NoScollList) findViewById(R.id.list_view);
        quickAdapter = new QuickAdapter<CustomerLabelEntity>(this, R.layout.select_customer_label_item) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final CustomerLabelEntity item) {
                helper.setText(R.id.title_tv, item.tagName); // 标签名

                final ChooseLabelsGroupView groupView = (ChooseLabelsGroupView) helper.getView(R.id.multi_group_view);
                List<String> listData = new ArrayList<String>();

                // Options are parsed only when tagOption is non-empty and not "[]".
                if (StringUtil.notEmpty(item.tagOption) && !"[]".equals(item.tagOption)) {
                    listData = StringUtil.stringToList(item.tagOption);
                    switch (item.tagChoicType) {
                        case 1: // 单选
                            groupView.setMaxSel(1);
                            helper.setVisible(R.id.multi_select_tv, false);
                            break;
                        case 2: // 多选
                            // A multi-choice label may have all its options picked, e.g. 4 options
                            // allow up to 4.
                            groupView.setMaxSel(listData.size());
                            helper.setVisible(R.id.multi_select_tv, true);
                            break;

                        default:
                            helper.setVisible(R.id.multi_select_tv, false);
                            break;
                    }
                    groupView.setCheckData(listData);
                    groupView.setChooseCallBack(new ChooseLabelsGroupView.ChooseCallBack() {
                        @Override
                        public void choose(List<String> list) {
                            // The entity's list is replaced with the group's full current
                            // selection, so it holds the state the row is rebuilt from.
                            item.selectedTags.clear();
                            item.selectedTags.addAll(list);
                        }

                        @Override
                        public void chooseMaxTip(int maxNum) {
                            GlobalApplication.showToast(item.tagName + "最多可以选择" + maxNum + "个");
                        }
                    });


                    // Checks are restored after setCheckData so a recycled row shows this item's
                    // picks and not the last item's.
                    for (String str : item.selectedTags) {
                        groupView.setChecked(str);
                    }
                }

                final LabelSingleLineView labelSingleLineView = (LabelSingleLineView) helper.getView(R.id.label_linearlayout);

                // Expanded rows show the full group; collapsed rows show a summary built from
                // groupView.getSelectedData(), which reflects the checks restored above.
                if (item.isOpenAllShow == 1) { // 查看全部标签
                    helper.setVisible(R.id.more_img, false);
                    helper.setVisible(R.id.line_view, false);
                    helper.setVisible(R.id.label_linearlayout, false);
                    groupView.setVisibility(View.VISIBLE);
                    labelSingleLineView.setVisibility(View.GONE);
                    // An expanded row no longer reacts to taps.
                    helper.getView(R.id.item_ly).setOnClickListener(null);
                } else {
                    helper.setVisible(R.id.more_img, true);
                    helper.setVisible(R.id.line_view, true);
                    helper.setVisible(R.id.label_linearlayout, true);
                    labelSingleLineView.addLabelView(LeadToSelectCustomerLabelsActivity.this, groupView.getSelectedData());
                    labelSingleLineView.setVisibility(View.VISIBLE);
                    groupView.setVisibility(View.GONE);
                    helper.getView(R.id.item_ly).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.tagChoicType == 3) { // 如果是级联
                                String leftStr = "";
                                String middleStr = "";
                                String rightStr = "";
                                // The popup is prefilled from selectedTags when it has 1 to 3
                                // entries, otherwise from defaultSelectTags; e.g. selectedTags [A,
                                // B] gives left A, middle B and right "".
                                switch (item.selectedTags.size()) {
                                    case 1:
                                        leftStr = item.selectedTags.get(0);
                                        break;
                                    case 2:
                                        leftStr = item.selectedTags.get(0);
                                        middleStr = item.selectedTags.get(1);
                                        break;
                                    case 3:
                                        leftStr = item.selectedTags.get(0);
                                        middleStr = item.selectedTags.get(1);
                                        rightStr = item.selectedTags.get(2);
                                        break;
                                    default:
                                        switch (item.defaultSelectTags.size()) {
                                            case 1:
                                                leftStr = item.defaultSelectTags.get(0);
                                                break;
                                            case 2:
                                                leftStr = item.defaultSelectTags.get(0);
                                                middleStr = item.defaultSelectTags.get(1);
                                                break;
                                            case 3:
                                                leftStr = item.defaultSelectTags.get(0);
                                                middleStr = item.defaultSelectTags.get(1);
                                                rightStr = item.defaultSelectTags.get(2);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                }
                                CascadingPopWin win = new CascadingPopWin(LeadToSelectCustomerLabelsActivity.this, item.cascadeNum, leftStr, middleStr, rightStr, new CascadingPopWin.CascadingCallback() {
                                    @Override
                                    public void enter(String left, String middle, String right) {

                                        // Always three entries, even when middle or right is
                                        // empty, which keeps the positions for the next prefill.
                                        item.selectedTags.clear();
                                        item.selectedTags.add(left);
                                        item.selectedTags.add(middle);
                                        item.selectedTags.add(right);

                                        List<String> newList = new ArrayList<String>();
                                        // The summary joins the three parts with no separator,
                                        // e.g. "X", "Y" and "" give "XY".
                                        newList.add(left + middle + right);

                                        labelSingleLineView.addLabelView(LeadToSelectCustomerLabelsActivity.this, newList);

                                    }
                                });
                                win.setTitleTv(item.tagName);
                                win.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setBackgroundAlpha(1f);
                                    }
                                });
                                // The raw tagOption string is handed to the popup as its data.
                                win.setCityData(item.tagOption);
                                // The background is dimmed while the popup shows and restored in
                                // onDismiss.
                                setBackgroundAlpha(0.7f);
                                win.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            } else {
                                // Rebinding with the flag set switches this row to the expanded
                                // layout.
                                item.isOpenAllShow = 1;
                                quickAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }


            }
        };

        noScollList.setAdapter(quickAdapter);
    }

    /**
     * 保存
     *
     * @param v
     */
    public void saveLabels(View v) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", GlobalApplication.sharePreferenceUtil.getAgent().agentToken);
        newSelData.clear();
        // labelEntities is the list parsed by the last load response.
        for (CustomerLabelEntity entity : labelEntities) {
            if (entity.tagChoicType == 3) {
                // A cascade pick becomes one tag, e.g. tagName "N" with [A, B, C] gives "[A, B,
                // C]", then "A,B,C", then "N:A#B#C"; spaces inside values are removed too.
                String tagStr = entity.selectedTags.toString().replace("[", "").replace("]", "").replaceAll(" ", "");

                if (StringUtil.notEmpty(tagStr)) {
                    tagStr = tagStr.replaceAll(",", "#");
                    tagStr = entity.tagName + ":" + tagStr;
                    newSelData.add(tagStr);
                }
            } else {
                // For other types each non-empty pick is added as its own tag.
                for (String str : entity.selectedTags) {
                    if (StringUtil.notEmpty(str))
                        newSelData.add(str);
                }
            }

        }
        newSelData.addAll(0, selectedData);
        String s = newSelData.toString();
        // The list's string form loses its brackets and spaces, and commas become "@", e.g. [x, y,
        // N:A#B] gives "x@y@N:A#B"; an empty list gives "".
        params.put("customerTags", s.substring(1, s.length() - 1).replaceAll(" ", "").replaceAll(",", "@"));
        params.put("customerId", customerId);
        if (type == 0)
            ajax(Define.URL_SUBMIT_CUSTOMER_LABEL, params, true);
        else
            ajax(Define.URL_SUBMIT_SALER_LABEL, params, true);
    }


    private List<CustomerLabelEntity> labelEntities = new ArrayList<CustomerLabelEntity>();

    @Override
    protected void callbackSuccess(String url, String response) {
        // Any exception while handling a response ends it without further effect, so a malformed
        // response leaves the screen as it was.
        try {
            if (url.startsWith(Define.URL_GET_LEAD_CUSTOMER_LABEL) || url.startsWith(Define.URL_GET_LEAD_SALER_LABEL)) {
                JSONObject object = new JSONObject(response);
                if (object.has("tagsContent")) {
                    // Empty pieces are dropped, e.g. "a@@b" gives [a, b].
                    String[] arrs = object.getString("tagsContent").split("@");
                    selectedData.clear();
                    for (String str : arrs) {
                        if (StringUtil.notEmpty(str))
                            selectedData.add(str);
                    }
                }
                if (object.has("customerTagsList")) {
                    labelEntities = JSONHelper.parseCollection(object.getString("customerTagsList"), ArrayList.class, CustomerLabelEntity.class);
                    // The adapter is cleared and refilled with the same list that saveLabels later
                    // reads.
                    quickAdapter.addAllBeforeClean(labelEntities);
                }
            } else if (url.startsWith(Define.URL_SUBMIT_CUSTOMER_LABEL) || url.startsWith(Define.URL_SUBMIT_SALER_LABEL)) {
                GlobalApplication.showToast(getString(R.string.save_success));
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception e) {

        }
    }
}
