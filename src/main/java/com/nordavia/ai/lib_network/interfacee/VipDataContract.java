/*
 * Declares the screen-side callbacks for membership goods, feedback lists and payment order
 * creation, each a success method with data and a failure method with a message.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.AppCreateOrder;
import com.nordavia.ai.lib_network.bean.AppGetVipFeedBack;
import com.nordavia.ai.lib_network.bean.AppGetVipGoodsList;

import java.util.List;

/**
 * 会员商品、反馈与下单（VipModel）的界面回调。
 */
public interface VipDataContract {
    /**
     * 会员商品
     */
    interface ActionGetMyGoodsListView {
        void onActionGetMyGoodsListSuccess(AppGetVipGoodsList appGetVipGoodsList);

        void onActionGetMyGoodsListFailed(String errorMsg);
    }

    /**
     * 家长反馈 / 常见问题，type 为列表类型
     */
    interface ActionGetFeedBackListView {
        /**
         * The type value is handed back with the list, so a single implementer can tell which list
         * a result belongs to when both feedback and question lists are requested.
         */
        void onActionGetFeedBackListSuccess(int type, List<AppGetVipFeedBack> vipFeedBackList);

        void onActionGetFeedBackListFailed(String errorMsg);
    }

    /**
     * 创建支付订单
     */
    interface ActionCreateOrderView {
        void onActionCreateOrderSuccess(AppCreateOrder data);

        void onActionCreateOrderFailed(String errorMsg);
    }
}
