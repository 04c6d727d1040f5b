/*
 * Holds per-body-part deduction tiers parsed from a JSON string and maps an angle difference to
 * the points deducted. Gson builds Criteria and PartScoring through their no-argument
 * constructors, keyed by part name.
 */
package com.nordavia.ai.lib_ai.utils;

import android.text.TextUtils;

import com.nordavia.ai.lib_common_utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class ScoringCriteria {

    // 嵌套静态类定义
    public static class Criteria {
        /**
         * A tier applies when the angle difference is strictly greater than threshold, and
         * deduction is then returned.
         */
        double threshold;
        int deduction;

        public Criteria() {}

        public Criteria(double threshold, int deduction) {
            this.threshold = threshold;
            this.deduction = deduction;
        }
    }

    public static class PartScoring {
        /**
         * All three tiers must be non-null before calculateDeduction runs; serious is read first.
         */
        Criteria low, moderate, serious;
        float weight;

        public PartScoring() {}

        public PartScoring(Criteria low, Criteria mod, Criteria ser, float weight) {
            this.low = low;
            this.moderate = mod;
            this.serious = ser;
            this.weight = weight;
        }

        public float getWeight() {
            return weight;
        }

        // 关节评分计算方法
        public int calculateDeduction(double angleDiff) {
            // The tiers are checked from most severe to least, so the largest tier exceeded wins.
            // With thresholds 10/20/30 and deductions 2/5/10, a difference of 25 gives 5, exactly
            // 30 also gives 5, and 10 gives 0.
            if (angleDiff > serious.threshold) return serious.deduction;
            else if (angleDiff > moderate.threshold) return moderate.deduction;
            else if (angleDiff > low.threshold) return low.deduction;
            else return 0;
        }
    }

    // 从JSON解析评分标准
    public static Map<String, PartScoring> getScoringStandards(String standardDance) {
        Map<String, PartScoring> criteria = new HashMap<>();

        if (!TextUtils.isEmpty(standardDance)) {
            // 定义类型 保持无损
            TypeToken<Map<String, PartScoring>> token = new TypeToken<Map<String, PartScoring>>() {};

            return GsonUtils.getInstance().getGson().fromJson(standardDance, token.getType());
        }else{
            // Null or empty input returns a new, mutable, empty HashMap.
            return criteria;
        }

    }
}
