/*
 * Scores a pose by comparing measured angles with reference angles for each body part, starting
 * from 100 and subtracting a deduction per part. ScoringStandard maps part names to PartScoring,
 * and each PartScoring picks one of three ScoringCriteria tiers from the absolute angle
 * difference.
 */
package com.nordavia.ai.lib_ai.utils;

import java.util.Map;

public class PoseScorer {
    // 评分标准类
    public static class ScoringCriteria {
        double threshold;
        int deduction;

        public ScoringCriteria(double threshold, int deduction) {
            this.threshold = threshold;
            this.deduction = deduction;
        }
    }

    // 每个部位的评分标准类
    public static class PartScoring {
        ScoringCriteria low;
        ScoringCriteria moderate;
        ScoringCriteria serious;

        public PartScoring(ScoringCriteria low, ScoringCriteria moderate, ScoringCriteria serious) {
            this.low = low;
            this.moderate = moderate;
            this.serious = serious;
        }

        // 计算该部位的扣分
        public int calculateDeduction(double difference) {
            // Tiers are tested from serious down with strict comparisons, so thresholds should
            // rise from low to serious; with 10/20/30, a difference of 25 yields the moderate
            // deduction, and exactly 30 still yields moderate.
            if (difference > serious.threshold) {
                return serious.deduction;
            } else if (difference > moderate.threshold) {
                return moderate.deduction;
            } else if (difference > low.threshold) {
                return low.deduction;
            }
            return 0;
        }
    }

    // 评分标准类
    public static class ScoringStandard {
        Map<String, PartScoring> standards;

        public ScoringStandard(Map<String, PartScoring> standards) {
            this.standards = standards;
        }

        // 计算总分
        public int calculateTotalScore(Map<String, Double> actualAngles, Map<String, Double> referenceAngles) {
            int totalDeduction = 0;
            // 遍历所有部位角度进行评分
            for (Map.Entry<String, Double> entry : actualAngles.entrySet()) {
                String part = entry.getKey();
                double actualAngle = entry.getValue();
                // referenceAngles must hold every key of actualAngles, because a missing entry
                // unboxes null and throws NullPointerException.
                double referenceAngle = referenceAngles.get(part);

                // 计算差值并累加扣分
                double difference = Math.abs(actualAngle - referenceAngle);
                // Parts without a standard are skipped and cost nothing.
                if (standards.containsKey(part)) {
                    totalDeduction += standards.get(part).calculateDeduction(difference);
                }
            }
            // No floor is applied, so deductions above 100 give a negative score.
            return 100 - totalDeduction; // 从100分开始扣
        }
    }
}
