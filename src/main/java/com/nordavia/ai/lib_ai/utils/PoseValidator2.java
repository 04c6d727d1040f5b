/*
 * Checks whether enough of a MediaPipe pose is in frame, and turns the 33 pose landmarks into
 * either named joint angles or an ordered point map for a scoring request, filling in
 * low-visibility points from recent frames. calculateAngles and buildDetectionResult both first
 * push the frame into landmarkHistory, a static per-index queue that every caller shares.
 * processLandmark then finds a point's queue by object identity, so it only gets history for the
 * exact Landmark objects pushed last. Each joint angle passes its three points through
 * processLandmark, ensureLandmarkValid and forceValid before the vector angle is taken.
 */
package com.nordavia.ai.lib_ai.utils;

import com.nordavia.ai.lib_common_utils.LogUtil;
import com.nordavia.ai.lib_network.bean.ActionGetScoreRequest;
import com.google.mediapipe.tasks.components.containers.Landmark;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

public class PoseValidator2 {
    // 全局配置参数
    private static final int MAX_HISTORY_FRAMES = 5;    // 轨迹历史缓存帧数
    /**
     * Visibility at or above this skips compensation in processLandmark, and forceValid lifts
     * visibility up to at least this value.
     */
    private static final float HIGH_CONFIDENCE = 0.7f;  // 置信度阈值
    private static final float MEDIUM_CONFIDENCE = 0.4f;
    private static final float DEFAULT_VISIBILITY_THRESHOLD = 0.3f;
    private static final float PRESENCE_THRESHOLD = 0.5f;
    /**
     * Keyed by landmark index; it is static, so all callers in the process share the same queues,
     * and nothing in this class clears it.
     */
    private final static Map<Integer, Queue<Landmark>> landmarkHistory = new HashMap<>();
    /**
     * Parts not listed here, such as hip and head, get BASIC, which processLandmark handles by
     * returning the point unchanged.
     */
    private static final Map<String, CompensationStrategy> COMPENSATION_STRATEGY = new HashMap<>();
    static {
        // 上半身关键点使用运动学补偿
        COMPENSATION_STRATEGY.put("shoulder", CompensationStrategy.KINEMATIC);
        COMPENSATION_STRATEGY.put("arm", CompensationStrategy.HYBRID);
        COMPENSATION_STRATEGY.put("leg", CompensationStrategy.LINEAR);
        COMPENSATION_STRATEGY.put("torso", CompensationStrategy.KINEMATIC);

        COMPENSATION_STRATEGY.put("ankle", CompensationStrategy.LINEAR);
    }
    // 补偿策略枚举
    enum CompensationStrategy {
        BASIC,       // 基础重复
        LINEAR,      // 线性插值
        KINEMATIC,   // 运动学约束
        HYBRID       // 混合策略
    }
    // 各部位关键点的最小可见性阈值
    private static final Map<String, Float> ANGLE_THRESHOLDS = new HashMap<>();
    static {
        // Each value is the minimum visibility ensureLandmarkValid demands of a processed point
        // for that part; a lookup for an unlisted part falls back to "default" (0.5).
        ANGLE_THRESHOLDS.put("shoulder", 0.6f);
        ANGLE_THRESHOLDS.put("arm", PRESENCE_THRESHOLD);
        ANGLE_THRESHOLDS.put("hip", MEDIUM_CONFIDENCE);
        ANGLE_THRESHOLDS.put("leg", MEDIUM_CONFIDENCE);
        ANGLE_THRESHOLDS.put("head", HIGH_CONFIDENCE);
        ANGLE_THRESHOLDS.put("torso", PRESENCE_THRESHOLD);
        ANGLE_THRESHOLDS.put("ankle", DEFAULT_VISIBILITY_THRESHOLD);
        ANGLE_THRESHOLDS.put("default", PRESENCE_THRESHOLD);
    }

    /**
     * 判定人是否完整
     * */
    public static boolean isPersonFullyVisible(List<Landmark> landmarks) {
        // Null or empty input returns false before any index is read.
        if (landmarks == null || landmarks.isEmpty()) {
            LogUtil.log("关键点数据为空");
            return false;
        }
        // 1. 需要校验的关键点（鼻子、肩、髋、肘、膝、眼）
        int[] coreLandmarks = {0, 11, 12, 23, 24, 13, 14, 25, 26, 2, 5};

        // 2. 关键点校验，至少5个通过
        int coreValidCount = 0;
        // An index past the end of the list or a null entry is skipped, so it neither passes nor
        // raises an error.
        for (int index : coreLandmarks) {
            if (index >= landmarks.size()) continue;
            Landmark lm = landmarks.get(index);
            if (lm == null) continue;

            // 三重校验：存在性+可见性+位置合理性
            float presence = lm.presence().orElse(0f);
            float visibility = lm.visibility().orElse(0f);

            if (presence < MEDIUM_CONFIDENCE) {
                LogUtil.log("核心点" + index + "存在性不足: " + presence);
                continue;
            }
            // Hips get a lower visibility bar (0.25) than the other core points (0.3).
            if (visibility < (index == 23 || index == 24 ? 0.25f : DEFAULT_VISIBILITY_THRESHOLD)) {
                LogUtil.log("核心点" + index + "可见性不足: " + visibility);
                continue;
            }
            // 允许15%画面外
            float x = lm.x();
            float y = lm.y();
            // The lower bound is inclusive and the upper bound exclusive: x = -0.15 passes, x =
            // 1.15 is rejected.
            if (x < -0.15f || x >= 1.15f || y < -0.15f || y >= 1.15f) {
                LogUtil.log("核心点" + index + "坐标越界: (" + x + "," + y + ")");
                continue;
            }

            coreValidCount++;
        }
        // 后备检查：髋部和肩部
        boolean hipsVisible = isLandmarkValid(landmarks, 23, DEFAULT_VISIBILITY_THRESHOLD) || isLandmarkValid(landmarks, 24, DEFAULT_VISIBILITY_THRESHOLD);
        boolean shouldersVisible = isLandmarkValid(landmarks, 11, DEFAULT_VISIBILITY_THRESHOLD) || isLandmarkValid(landmarks, 12, DEFAULT_VISIBILITY_THRESHOLD);
        LogUtil.log("核心点通过数：" + coreValidCount + "/11");
        // Example: if 4 core points pass, hip 24 and shoulder 11 pass the fallback, and both hips
        // fail, the result is false; with 5 or more core passes the result is true whatever the
        // fallback says.
        if (coreValidCount < 5) {
            LogUtil.log("后备检查（髋:" + hipsVisible + " 肩:" + shouldersVisible + ")");
            return hipsVisible && shouldersVisible; // 降级判定
        }
        return true;
    }

    /**
     * Checks only the upper index bound; coordinates must lie in the inclusive range [-0.1, 1.1].
     */
    private static boolean isLandmarkValid(List<Landmark> list, int index, float threshold) {
        if (index >= list.size()) return false;
        Landmark lm = list.get(index);
        return lm != null
                && lm.presence().orElse(0f) >= PRESENCE_THRESHOLD
                && lm.visibility().orElse(0f) >= threshold
                && lm.x() >= -0.1f && lm.x() <= 1.1f // 允许10%画面外
                && lm.y() >= -0.1f && lm.y() <= 1.1f;
    }

    /**
     * 计算三维向量夹角（角度）
     * */
    public static double calculate3DAngle(Landmark a, Landmark b, Landmark c, float angleThreshold) {
        // 以b为顶点，构建向量ba和bc
        double bax = a.x() - b.x();
        double bay = a.y() - b.y();
        double baz = a.z() - b.z();

        double bcx = c.x() - b.x();
        double bcy = c.y() - b.y();
        double bcz = c.z() - b.z();

        // 计算点积
        double dotProduct = bax * bcx + bay * bcy + baz * bcz;

        // 计算模长
        double ba = Math.sqrt(bax * bax + bay * bay + baz * baz);
        double bc = Math.sqrt(bcx * bcx + bcy * bcy + bcz * bcz);

        // 计算夹角余弦值
        if (ba == 0 || bc == 0) return 0.0;
        // Rounding can push the ratio slightly past ±1, where acos would return NaN, so it is
        // clamped first.
        double cosTheta = Math.max(-1.0, Math.min(1.0, dotProduct / (ba * bc)));

        // 返回夹角（角度）
        return Math.toDegrees(Math.acos(cosTheta));
    }

    /**
     * 安全获取关键点
     * */
    private static Landmark getLandmarkSafely(List<Landmark> landmarks, int index) {
        // An out-of-range index gives null, which calculateJointAngle treats as a missing point; a
        // null list still throws.
        if (index < 0 || index >= landmarks.size()) return null;
        return landmarks.get(index);
    }

    /**
     * 检查关键点有效性
     * 参数说明：
     * landmark 关键点对象
     * minVisibility 该关键点类型的最小可见性要求（来自ANGLE_THRESHOLDS）
     * */
    private static boolean isLandmarkValid(Landmark landmark, float minVisibility) {
        // Unlike the list overload, this calls get(), so an absent presence or visibility throws
        // NoSuchElementException; there is no coordinate check.
        return landmark != null
                && landmark.presence().get() >= PRESENCE_THRESHOLD   // 存在性验证
                && landmark.visibility().get() >= minVisibility;    // 可见性验证
    }

    /**
     * 计算指定关键点之间的夹角
     * @return
     */
    public static Map<String, Double> calculateAngles(List<Landmark> landmarks) {
        Map<String, Double> angles = new HashMap<>();
        // This must run before the angles are computed, because findHistory only matches a point
        // whose object is the newest entry of some queue.
        updateHistory(landmarks); // 更新轨迹历史

        // In each call the middle landmark is the vertex. A joint with any missing landmark yields
        // 0.0, and an exception leaves every later key out of the map. The torso angles are
        // computed with the "hip" part, so they take the BASIC path and the 0.4 threshold.
        try {
            // 右肩角度（夹角1）
            angles.put("right_shoulder",
                    calculateJointAngle(getLandmarkSafely(landmarks, 11), getLandmarkSafely(landmarks, 12),getLandmarkSafely(landmarks, 14), "shoulder"));
            // 右肘角度（夹角2）
            angles.put("right_elbow",
                    calculateJointAngle(getLandmarkSafely(landmarks, 12), getLandmarkSafely(landmarks, 14),getLandmarkSafely(landmarks, 16), "arm"));

            // 左肩角度（夹角3）
            angles.put("left_shoulder",
                    calculateJointAngle(getLandmarkSafely(landmarks, 12), getLandmarkSafely(landmarks, 11),getLandmarkSafely(landmarks, 13), "shoulder"));
            // 左肘角度（夹角4）
            angles.put("left_elbow",
                    calculateJointAngle(getLandmarkSafely(landmarks, 11), getLandmarkSafely(landmarks, 13),getLandmarkSafely(landmarks, 15), "arm"));

            // 右髋角度（夹角5）
            angles.put("right_hip",
                    calculateJointAngle(getLandmarkSafely(landmarks, 23), getLandmarkSafely(landmarks, 24),getLandmarkSafely(landmarks, 26), "hip"));
            // 右膝角度（夹角6）
            angles.put("right_knee",
                    calculateJointAngle(getLandmarkSafely(landmarks, 24), getLandmarkSafely(landmarks, 26),getLandmarkSafely(landmarks, 28), "leg"));

            // 左髋角度（夹角7）
            angles.put("left_hip",
                    calculateJointAngle(getLandmarkSafely(landmarks, 24), getLandmarkSafely(landmarks, 23),getLandmarkSafely(landmarks, 25), "hip"));
            // 左膝角度（夹角8）
            angles.put("left_knee",
                    calculateJointAngle(getLandmarkSafely(landmarks, 23), getLandmarkSafely(landmarks, 25),getLandmarkSafely(landmarks, 27), "leg"));

            // 右侧躯干（夹角9）
            angles.put("torso_right",
                    calculateJointAngle(getLandmarkSafely(landmarks, 12), getLandmarkSafely(landmarks, 24),getLandmarkSafely(landmarks, 26), "hip"));

            // 左侧躯干（夹角10）
            angles.put("torso_left",
                    calculateJointAngle(getLandmarkSafely(landmarks, 11), getLandmarkSafely(landmarks, 23),getLandmarkSafely(landmarks, 25), "hip"));

            // 右头角度（夹角11）
            angles.put("head_right",
                    calculateJointAngle(getLandmarkSafely(landmarks, 8), getLandmarkSafely(landmarks, 0),getLandmarkSafely(landmarks, 12), "head"));

            // 左头角度（夹角12）
            angles.put("head_left",
                    calculateJointAngle(getLandmarkSafely(landmarks, 7), getLandmarkSafely(landmarks, 0),getLandmarkSafely(landmarks, 11), "head"));

            // 右脚角度（夹角13）
            angles.put("right_ankle",
                    calculateJointAngle(getLandmarkSafely(landmarks, 26), getLandmarkSafely(landmarks, 28),getLandmarkSafely(landmarks, 30), "leg"));

            // 左脚角度（夹角14）
            angles.put("left_ankle",
                    calculateJointAngle(getLandmarkSafely(landmarks, 25), getLandmarkSafely(landmarks, 27),getLandmarkSafely(landmarks, 29), "leg"));

        } catch (Exception e) {
            // After an exception the map built so far is returned, so a caller may receive fewer
            // than 14 keys.
            e.printStackTrace();
            LogUtil.log("PoseValidator2.calculateAngles() error:"+e.getMessage());
        }
        // 返回夹角Map
        // 角度值为0-180度范围
        return angles;
    }
    /**
     * Produces keys "0" to "32" in insertion order. Because it also appends to history, calling it
     * and calculateAngles for the same frame stores that frame twice in each queue.
     */
    public static LinkedHashMap<String, ActionGetScoreRequest.Point> buildDetectionResult(List<Landmark> landmarks) {
        // 更新轨迹历史
        updateHistory(landmarks);

        // 初始化结果对象，构造检测点集合
        LinkedHashMap<String, ActionGetScoreRequest.Point> detectionResult = new LinkedHashMap<>();

        try {
            // There are always 33 iterations; a shorter list makes getLandmarkSafely return null,
            // landmark.x() then throws, and the catch keeps only the earlier keys. For example, 25
            // landmarks give keys "0" to "24".
            for (int i = 0; i < 33; i++) {
                // 验证序号是否存在
                Landmark landmark = getLandmarkSafely(landmarks, i);

                // Point takes x, y, z, visibility and presence in that order; an absent Optional
                // throws here and cuts the result short the same way.
                detectionResult.put(String.valueOf(i),
                        new ActionGetScoreRequest.Point(landmark.x(),landmark.y(),landmark.z(),landmark.visibility().get(),landmark.presence().get()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("PoseValidator2.buildDetectionResult() error:"+e.getMessage());
        }
        // 出错时返回已构造的部分结果
        return detectionResult;
    }

    /**
     * 计算关节角度
     * @param a 关键点对象
     * @param b 关键点对象
     * @param c 关键点对象
     * @param bodyPart 身体部位
     */
    private static Double calculateJointAngle(Landmark a, Landmark b, Landmark c, String bodyPart) {

        //三重补偿链
        Landmark validA = ensureLandmarkValid(processLandmark(a, bodyPart), a, bodyPart);
        Landmark validB = ensureLandmarkValid(processLandmark(b, bodyPart), b, bodyPart);
        Landmark validC = ensureLandmarkValid(processLandmark(c, bodyPart), c, bodyPart);

        // 强制有效化处理（关键代码）
        validA = validA != null ? validA : forceValid(a);
        validB = validB != null ? validB : forceValid(b);
        validC = validC != null ? validC : forceValid(c);

        // forceValid returns null only for null input, so this branch means one of a, b or c was
        // missing, and 0.0 then stands for a missing point.
        if (validA == null || validB == null || validC == null){
            return 0.0;
        }

        // Every part passed by calculateAngles has an entry, so the unboxing of this lookup finds
        // a value.
        return calculate3DAngle(validA, validB, validC, ANGLE_THRESHOLDS.get(bodyPart));
    }

    /**
     * 有效性检查与补偿
     * @param original 原始关键点
     * @param fallback 备用关键点（原始数据）
     * @return 有效的或补偿的Landmark对象
     */
    private static Landmark ensureLandmarkValid(Landmark original, Landmark fallback, String bodyPart) {
        // 优先检查原始点是否有效
        if (isLandmarkValid(original, ANGLE_THRESHOLDS.getOrDefault(bodyPart, ANGLE_THRESHOLDS.get("default")))) {
            return original;
        }

        // 其次使用备用点（原始数据）
        return forceValid(fallback);
    }

    /**
     * 强制有效化处理（最后防线）
     * @param lm 原始关键点
     * @return 保证有效的关键点（增强置信度）
     */
    private static Landmark forceValid(Landmark lm) {
        // The only case in which forceValid returns null.
        if (lm == null) {
            return null;
        }

        // 增强可见性和存在性
        float newVis = Math.max(lm.visibility().get(), HIGH_CONFIDENCE);
        float newPres = Math.max(lm.presence().get(), PRESENCE_THRESHOLD);

        return Landmark.create(
                lm.x(),
                lm.y(),
                lm.z(),
                Optional.of(newVis),
                Optional.of(newPres)
        );
    }

    /**
     * 智能补偿引擎
     * 根据身体部位选择补偿策略
     * @param original 原始检测点
     * @param bodyPart 身体部位标识
     * @return 补偿后的关键点
     */
    public static Landmark processLandmark(Landmark original, String bodyPart) {
        // 空值保护
        if (original == null) return null;
        // 高置信度直接返回
        if (original.visibility().get() >= HIGH_CONFIDENCE) {
            return original;
        }

        // 获取该点的历史轨迹
        Queue<Landmark> history = findHistory(original);

        // 根据身体部位选择策略
        CompensationStrategy strategy = COMPENSATION_STRATEGY.getOrDefault(bodyPart, CompensationStrategy.BASIC);

        // BASIC has no case and falls through to returning the original; a compensator that
        // returns null (LINEAR with an empty history) does the same.
        switch (strategy) {
            case LINEAR:
                // 线性外推
                Landmark linear = LinearCompensator.compensate(history);
                if (linear != null) return linear;
                break;
            case KINEMATIC:
                // 运动学约束
                Landmark kinematic = KinematicCompensator.compensate(original, history, bodyPart);
                if (kinematic != null) return kinematic;
                break;
            case HYBRID:
                // 历史平均
                Landmark hybrid = HybridCompensator.compensate(original, history);
                if (hybrid != null) return hybrid;
                break;
        }
        // 默认基础补偿
        return original;
    }

    /**
     * Walks each queue to its last element and compares by reference, so a copy with equal
     * coordinates never matches; with several matches, the first in HashMap iteration order wins.
     */
    private static Queue<Landmark> findHistory(Landmark original) {
        for (Queue<Landmark> queue : landmarkHistory.values()) {
            Landmark newest = null;
            for (Landmark lm : queue) newest = lm;
            if (newest == original) return queue;
        }
        return new ArrayDeque<>();
    }

    /**
     * 更新所有关键点的历史轨迹，保持最近MAX_HISTORY_FRAMES帧数据
     * 在每次计算角度或构建检测结果前调用，确保轨迹数据最新
     * @param landmarks 当前帧关键点
     */
    public static void updateHistory(List<Landmark> landmarks) {
        // Index i of the frame always goes to queue i. ArrayDeque rejects null elements, so a null
        // landmark throws here after the lower indices have already been appended.
        for (int i = 0; i < landmarks.size(); i++) {
            Queue<Landmark> history = landmarkHistory.computeIfAbsent(i, k -> new ArrayDeque<>());
            // Trimming to fewer than five before offer keeps each queue at a maximum of five
            // entries.
            while (history.size() >= MAX_HISTORY_FRAMES) {
                history.poll(); // 移除最早的历史点
            }
            history.offer(landmarks.get(i)); // 添加当前点到历史
        }
    }

    /**
     * 线性运动补偿器
     */
    private static class LinearCompensator {
        static Landmark compensate(Queue<Landmark> history) {
            // 至少需要2个历史点才能计算线性运动
            if (history.size() < 2) {// 历史点数量不足时无法计算线性趋势
                // With one entry, which is usually the current point itself, this returns a copy
                // with 0.8 confidence; with none it returns null, so processLandmark keeps the
                // original.
                return history.isEmpty() ? null : createCompensatedLandmark(history.peek().x(), history.peek().y(), history.peek().z());
            }

            // 取队首的两帧数据
            Landmark[] recentPoints = history.toArray(new Landmark[0]);
            Landmark current = recentPoints[0];
            Landmark previous = recentPoints[1];

            // 线性外推：2 * current - previous
            return createCompensatedLandmark( current.x() * 2.0f - previous.x(),
                    current.y() * 2.0f - previous.y(),
                    current.z() * 2.0f - previous.z() );
        }
    }

    /**
     * 基于人体工程学的补偿器
     * 根据骨骼长度约束修正运动轨迹
     */
    private static class KinematicCompensator {
        /**
         * Moves from the oldest queued point toward the current point by a fixed length. Example
         * with the shoulder length 0.10: oldest (0.5, 0.5, 0) and current (0.53, 0.54, 0) give a
         * displacement of length 0.05, a ratio of about 2.0, and a result of about (0.56, 0.58,
         * 0).
         */
        static Landmark compensate(Landmark original, Queue<Landmark> history, String bodyPart) {
            if (history.isEmpty()) return original; // 无历史时返回原始点

            // peek() returns the head, which is the oldest of up to five entries, not the previous
            // frame.
            Landmark lastPoint = history.peek(); // 队首的历史点

            // 计算当前位移向量
            float dx = original.x() - lastPoint.x();
            float dy = original.y() - lastPoint.y();
            float dz = original.z() - lastPoint.z();

            // 获取该部位标准骨骼长度
            float boneLength = getStandardLength(bodyPart);

            // 计算当前位移长度
            float moveLength = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

            // 修正位移使符合骨骼长度约束
            float ratio = boneLength / (moveLength + 0.0001f); // 防止除零

            // 应用修正系数
            float correctedX = lastPoint.x() + dx * ratio;
            float correctedY = lastPoint.y() + dy * ratio;
            float correctedZ = lastPoint.z() + dz * ratio;

            return createCompensatedLandmark(correctedX, correctedY, correctedZ );
        }
        // 获取标准骨骼长度
        private static float getStandardLength(String bodyPart) {
            // Parts other than "arm" and "leg", such as "shoulder" and "torso", get 0.10.
            switch (bodyPart) {
                case "arm": return 0.15f;
                case "leg": return 0.20f;
                default: return 0.10f;
            }
        }
    }

    /**
     * 混合补偿策略
     * 取历史点的平均位置
     */
    private static class HybridCompensator {
        /**
         * Averages every queued position with equal weight, including the current point. Example:
         * x values 0.40, 0.42 and 0.44 give 0.42.
         */
        static Landmark compensate(Landmark original, Queue<Landmark> history) {
            if (history.isEmpty()) return original; // 无历史时返回原始点
            // 历史点的平均（权重相等）
            float weightSum = 0f;
            float xSum = 0f, ySum = 0f, zSum = 0f;

            for (Landmark pt : history) {
                float weight = 1;
                weightSum += weight;

                xSum += weight * pt.x();
                ySum += weight * pt.y();
                zSum += weight * pt.z();
            }

            // 计算平均点
            float avgX = xSum / weightSum;
            float avgY = ySum / weightSum;
            float avgZ = zSum / weightSum;

            return createCompensatedLandmark(avgX, avgY, avgZ);
        }
    }

    /**
     * 创建标准化的补偿点
     * 统一设置可信度和存在性
     */
    private static Landmark createCompensatedLandmark(float x, float y, float z) {
        // The fixed 0.8 meets HIGH_CONFIDENCE and every ANGLE_THRESHOLDS entry, so compensated
        // points always pass ensureLandmarkValid.
        return Landmark.create( x, y, z,Optional.of(0.8f),Optional.of(0.8f));
    }
}
