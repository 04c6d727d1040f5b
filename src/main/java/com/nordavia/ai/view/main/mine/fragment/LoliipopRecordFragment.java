/*
 * Lists lollipop records in one of two tabs chosen by the "tab_type" argument. Tab "0" loads
 * earnings through getCandyData, and any other value loads usage through UsedCandyData, each
 * filtered by that tab's type code. The host Activity must implement OnDataPassListener; onAttach
 * throws otherwise, and each non-empty page passes the candy totals to it. onCreateView inflates
 * and wires everything itself and fires the first request. clickLoadData switches the filter and
 * restarts at page 1, while refresh and load-more reuse loadData with the current filter. Answers
 * arrive in onGetCandyListSuccess or onGetCandyListFailed.
 */
package com.nordavia.ai.view.main.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.ai.R;
import com.nordavia.ai.adapter.LollipopRecordTaskListAdapter;
import com.nordavia.ai.lib_ai.view.EmptyStateLayout;
import com.nordavia.ai.lib_commin_ui.base.BaseFragment;
import com.nordavia.ai.lib_network.bean.AppGetCandyBean;
import com.nordavia.ai.lib_network.interfacee.PersonalCenterDataContract;
import com.nordavia.ai.lib_network.model.PersonalCenterModel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class LoliipopRecordFragment extends BaseFragment  implements PersonalCenterDataContract.GetCandyListView{

    private static final String ARG_TYPE = "tab_type";
    /**
     * Set from the arguments in onCreate. loadData and clickLoadData call equals on it, so the
     * fragment must be built through newInstance.
     */
    private String tabType;
    private RecyclerView rv_task_list;

    private LollipopRecordTaskListAdapter lollipopRecordTaskListAdapter;
    private EmptyStateLayout ll_empty;
    RefreshLayout refreshLayout;
    List<AppGetCandyBean.ListBean> list = new ArrayList<>();
    /**
     * Filter code for the earnings tab, starting at 0. The codes it can hold are 0, 1, 2 and 4,
     * with position 3 stored as 4.
     */
    private int currentSelectPaymentDetailsType0 = 0;
    /**
     * Filter code for the usage tab, starting at 0 and stored exactly as the clicked position.
     */
    private int currentSelectPaymentDetailsType1 = 0;
    private int pageNo = 1;
    private PersonalCenterModel personalCenterModel;

    public static LoliipopRecordFragment newInstance(String type) {
        LoliipopRecordFragment fragment = new LoliipopRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passed to clickLoadData, which reports the tab's filter code as it was before any switch.
     */
    public interface  isDisMissDialogListener{
         void isDisMiss(int currentSelectPaymentDetailsType);
    }

    private OnDataPassListener mListener; // 用于将数据返回给Activity的接口

    // 定义一个回调接口
    public interface OnDataPassListener {
        void onDataPass(String data, String candysSurplus);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so the totals callback in onGetCandyListSuccess only has to
        // check for null after onDetach.
        if (context instanceof OnDataPassListener) {
            mListener = (OnDataPassListener) context;
        } else {
            throw new RuntimeException(context
                    + " 必须实现 OnDataPassListener 接口");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that an answer arriving after detach does not call back into the old
        // Activity.
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabType = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        rv_task_list.post(() -> rv_task_list.requestLayout());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every setup step runs here, and loadData sends the first request with filter code 0 and
        // page 1.
        View view = inflater.inflate(R.layout.fragment_loliipop_record, container, false);
        initView(view);
        initClick();
        initAdapter();
        initModel();
        loadData();
        return view;
    }

    private void initView(View rootView) {

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        ll_empty = rootView.findViewById(R.id.ll_empty);
        // The adapter receives the same list reference that loadData and clickLoadData clear for
        // page 1.
        lollipopRecordTaskListAdapter = new LollipopRecordTaskListAdapter(getContext(),list);
        rv_task_list = rootView.findViewById(R.id.rv_list);
        rv_task_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_task_list.setAdapter(lollipopRecordTaskListAdapter);

    }

    private void initClick() {
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            doRefresh();
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Requests the next page with the current filter; the failure callback steps pageNo
            // back if the request fails.
            pageNo++;
            loadData();
            refreshLayout.finishLoadMore(true);
        });
    }

    private void initModel() {
        //接口model类
        personalCenterModel = new PersonalCenterModel(this);
    }

    public void clickLoadData(int position_type, isDisMissDialogListener iisDisMissDialogListener) {
        // The listener always hears the previous code first. A click on the filter already stored
        // then returns without a reload.
        if(tabType.equals("0")){
            iisDisMissDialogListener.isDisMiss(currentSelectPaymentDetailsType0);
            if(currentSelectPaymentDetailsType0==position_type){
                return;
            }
        }else {
            iisDisMissDialogListener.isDisMiss(currentSelectPaymentDetailsType1);
            if(currentSelectPaymentDetailsType1==position_type){
                return;
            }
        }
        // 切换筛选类型后从第一页重新加载
        pageNo = 1;
        // Re-enables load-more, which an earlier short page may have switched off.
        refreshLayout.resetNoMoreData();
        showLoading(getString(R.string.txt_loading));
        hideEmptyPage();
        if(pageNo==1) {
            list.clear();
        }
        if(tabType.equals("0")){
            //收益
            if(position_type == 3){
                // On the earnings tab, position 3 is sent as code 4. For example, tapping position
                // 3 stores 4 and calls getCandyData(4, 1).
                currentSelectPaymentDetailsType0 = 4;
            }else {
                currentSelectPaymentDetailsType0 = position_type;
            }

            personalCenterModel.getCandyData(currentSelectPaymentDetailsType0, pageNo);
        }else {
            //使用
            currentSelectPaymentDetailsType1 = position_type;
            // The usage tab sends the clicked position unchanged as its filter code.
            personalCenterModel.UsedCandyData(position_type, pageNo);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loliipop_record;
    }

    @Override
    protected void loadData() {
        // Reloads with whichever filter code the current tab holds, so refresh and load-more keep
        // the last selection.
        showLoading(getString(R.string.txt_loading));
        hideEmptyPage();
        if(pageNo==1) {
            list.clear();
        }

        if(tabType.equals("0")){
            //收益
            personalCenterModel.getCandyData(currentSelectPaymentDetailsType0, pageNo);
        }else{
            //使用
            personalCenterModel.UsedCandyData(currentSelectPaymentDetailsType1, pageNo);
        }

    }

    private void doRefresh() {

        // Clearing first keeps the new first page from being appended to rows already shown.
        lollipopRecordTaskListAdapter.clearList();
        pageNo = 1;
        loadData();
        // Closes the spinner right after the request is sent; showLoading covers the wait.
        refreshLayout.finishRefresh(true);
    }


    private void initAdapter() {


    }

    private void showEmptyPage(String text) {
        ll_empty.setEmptyText(text);
        ll_empty.setVisibility(View.VISIBLE);
        rv_task_list.setVisibility(View.GONE);
    }

    private void hideEmptyPage() {
        ll_empty.setVisibility(View.GONE);
        rv_task_list.setVisibility(View.VISIBLE);
    }


    @Override
    public void onGetCandyListSuccess(AppGetCandyBean model) {
        closeLoading();
        // Only a non-empty page changes the rows or reports totals; a null model or null list
        // counts as empty.
        if(model!=null && model.getList()!=null && !model.getList().isEmpty()) {
            if(pageNo==1) {
                lollipopRecordTaskListAdapter.clearList();
            }
            lollipopRecordTaskListAdapter.reSetAdapter(model.getList());

            if(mListener!=null){
                // getCandy_count() and getCandy_count_use() are sent to the Activity as strings in
                // that order.
                String data = String.valueOf( model.getCandy_count());
                String candysSurplus = String.valueOf( model.getCandy_count_use());
                mListener.onDataPass(data,candysSurplus);
            }
        // A page with fewer than 10 rows is taken as the last one. For example, 7 rows end paging,
        // while exactly 10 rows leave load-more on.
        if(model.getList().size() < 10){
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            // An empty later page leaves existing rows alone, and only an empty first page shows a
            // message for the current filter.
            if(pageNo==1) {
                if(tabType.equals("0")){
                    showEmptyPageValue(currentSelectPaymentDetailsType0);
                }else{
                    showEmptyPageValue(currentSelectPaymentDetailsType1);
                }
            }
        }
    }

    private void showEmptyPageValue(int position_type_num) {

        // The labels follow each tab's own codes; the earnings switch has 4 instead of 3 because
        // position 3 is stored as 4. A code with no case leaves the label empty.
        String typeStr = "";
            if(tabType.equals("0")){
                switch (position_type_num){
                    case 0: typeStr = "全部"; break;
                    case 1: typeStr = "自由练习"; break;
                    case 2: typeStr = "作业练习"; break;
                    case 4: typeStr = "邀请奖励"; break;
                }
            }else {
                switch (position_type_num){
                    case 0: typeStr = "全部"; break;
                    case 1: typeStr = "线上兑换"; break;
                    case 2: typeStr = "线下兑换"; break;
                    case 3: typeStr = "过期未使用"; break;
                }
            }
        // The message wraps the filter label in a fixed sentence, or uses only the fixed text when
        // the label is empty.
        showEmptyPage("暂时没有"+typeStr+"记录");
    }

    @Override
    public void onGetCandyListFailed(String err_msg) {
        closeLoading();
        // A failed later page steps the page number back, and rows already shown stay visible.
        // Otherwise a fixed message is shown, and err_msg is not used.
        if(pageNo > 1) {
            pageNo--;
            if(lollipopRecordTaskListAdapter.getItemCount() > 0) return;
        }
        showEmptyPage("网络错误，请稍后再试");
    }
}
