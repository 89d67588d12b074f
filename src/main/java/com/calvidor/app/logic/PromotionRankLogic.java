/*
 * Fetches the promotion ranking with a blocking API call; HTabRankFragment calls it from its
 * loadInBackground.
 */
package com.calvidor.app.logic;

import com.calvidor.app.api.ApiClient;
import com.calvidor.app.model.PromotionRank;
import com.calvidor.app.model.Result;

import java.util.ArrayList;

public class PromotionRankLogic {
    /**
     * 获取推广排行榜
     */
    public static Result<ArrayList<PromotionRank>> getPromotionRankList() {
        return ApiClient.getApi().promotion_rank();
    }
}
