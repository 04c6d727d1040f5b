/*
 * Declares the screen-side callbacks for home page content: hot, frequent, recommended and
 * advanced moves, banners, the top bar and recommendation categories. Each nested interface is a
 * success method with data plus a failure method with a message string.
 */
package com.nordavia.ai.lib_network.interfacee;

import com.nordavia.ai.lib_network.bean.AppAdvanceRecommendMove;
import com.nordavia.ai.lib_network.bean.AppHomeBanner;
import com.nordavia.ai.lib_network.bean.AppHomeTopBarInfo;
import com.nordavia.ai.lib_network.bean.AppHotMove;
import com.nordavia.ai.lib_network.bean.AppMyFrequentMove;
import com.nordavia.ai.lib_network.bean.AppNewRecommendMove;
import com.nordavia.ai.lib_network.bean.AppRecommendCategory;
import com.nordavia.ai.lib_network.bean.AppRecommendMove;

import java.util.List;

/**
 * 首页与动作列表（HomeModel）的界面回调。
 */
public interface HomeDataContract {
    /**
     * 热门动作
     */
    interface ActionGetHotMovesView {
        /**
         * Hot moves, frequent moves and recommendation categories arrive as lists, so an empty
         * list is a valid success; the other views receive one wrapper bean each.
         */
        void onActionGetHotMovesSuccess(List<AppHotMove> data);

        void onActionGetHotMovesFailed(String msg);
    }

    /**
     * 我常练的动作
     */
    interface ActionGetMyFrequentMovesView {
        void onActionGetMyFrequentMovesSuccess(List<AppMyFrequentMove> data);

        void onActionGetMyFrequentMovesFailed(String msg);
    }

    /**
     * 推荐动作
     */
    interface ActionGetRecommendMovesEndView {
        void onActionGetRecommendMovesSuccess(AppRecommendMove data);

        void onActionGetRecommendMovesFailed(String msg);
    }

    /**
     * 轮播图
     */
    interface ActionGetHomeBannerView {
        void onActionGetHomeBannerSuccess(AppHomeBanner result);

        void onActionGetHomeBannerFailed(String msg);
    }

    /**
     * 首页顶部信息
     */
    interface ActionGetHomeTopBarInfoView {
        void onActionGetHomeTopBarInfoSuccess(AppHomeTopBarInfo data);

        void onActionGetHomeTopBarInfoFailed(String msg);
    }

    /**
     * 新版推荐动作 / 更多推荐 / 搜索
     */
    interface ActionGetNewRecommendMovesEndView {
        /**
         * One callback pair serves the new recommendation, more-recommendations and search
         * requests, so the callback alone does not tell the implementer which request produced the
         * data.
         */
        void onActionGetNewRecommendMovesSuccess(AppNewRecommendMove data);

        void onActionGetNewRecommendMovesFailed(String msg);
    }

    /**
     * 进阶推荐动作
     */
    interface ActionGetAdvancedRecommendMovesView {
        void onActionGetAdvancedRecommendMovesSuccess(AppAdvanceRecommendMove data);

        void onActionGetAdvancedRecommendMovesFailed(String msg);
    }

    /**
     * 推荐分类
     */
    interface ActionGetRecommendCategoryView {
        void onActionGetRecommendCategorySuccess(List<AppRecommendCategory> data);

        void onActionGetRecommendCategoryFailed(String msg);
    }
}
