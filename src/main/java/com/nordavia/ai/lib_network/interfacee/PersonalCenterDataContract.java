/*
 * Declares the screen-side callbacks for the personal centre: practice records, lollipop lists,
 * membership orders and favourites, each a success method with a bean and a failure method with a
 * message.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.AppGetCandyBean;
import com.nordavia.ai.lib_network.bean.AppGetCandyList;
import com.nordavia.ai.lib_network.bean.AppGetMyFavouriteList;
import com.nordavia.ai.lib_network.bean.AppGetMyOrderList;
import com.nordavia.ai.lib_network.bean.AppGetPracticeList;

/**
 * 个人中心（PersonalCenterModel）的界面回调。
 */
public interface PersonalCenterDataContract {
    /**
     * 练习记录
     */
    interface ActionGetPracticeListView {
        void onActionGetPracticeListSuccess(AppGetPracticeList model);

        void onActionGetPracticeListFailed(String msg);
    }

    /**
     * 棒棒糖列表
     */
    interface ActionGetCandyListView {
        /**
         * This lollipop callback receives an AppGetCandyList, while GetCandyListView below
         * receives an AppGetCandyBean, so the two are not interchangeable.
         */
        void onActionGetCandyListSuccess(AppGetCandyList appGetCandyList);

        void onActionGetCandyListFailed(String message);
    }

    /**
     * 会员订阅记录
     */
    interface ActionGetMyOrderListView {
        void onActionGetMyOrderListSuccess(AppGetMyOrderList getMyOrderList);

        void onActionGetMyOrderListFailed(String message);
    }

    /**
     * 我的收藏
     */
    interface ActionGetMyFavouriteListView {
        void onActionGetMyFavouriteListSuccess(AppGetMyFavouriteList appGetMyFavouriteList);

        void onActionGetMyFavouriteListFailed(String message);
    }

    /**
     * 棒棒糖获得 / 使用记录
     */
    interface GetCandyListView {
        /**
         * This interface and its methods drop the Action prefix used elsewhere and name the
         * message parameter err_msg, so search for GetCandyListView when tracing its callers.
         */
        void onGetCandyListSuccess(AppGetCandyBean model);

        void onGetCandyListFailed(String err_msg);
    }
}
