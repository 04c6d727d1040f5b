/*
 * Checks whether pose landmarks lie inside the frame and derives joint angles from them.
 * calculateAngles passes fixed landmark indices to calculateAngle, which measures the 3D angle at
 * the middle point, and returns the results keyed by part names such as right_arm or head.
 */
package com.nordavia.ai.lib_ai.utils;

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoseValidator {

    /**
     * 验证所有关键点是否在画面内
     * @param landmarks 关键点列表
     * @return 如果所有关键点都在画面内，返回true；否则返回false
     */
    public static boolean isPersonFullyVisible(List<NormalizedLandmark> landmarks) {
        // Bounds are inclusive and only x and y are checked, so z is ignored; an empty list
        // returns true.
        for (NormalizedLandmark landmark : landmarks) {
            // 根据 Pose Landmarker 的输出，关键点的 (x, y) 坐标应在 [0, 1] 范围内
            if (landmark.x() < 0 || landmark.x() > 1 || landmark.y() < 0 || landmark.y() > 1) {
                return false; // 关键点超出画面范围
            }
        }
        return true; // 所有关键点都在画面内
    }

    /**
     * 计算以 b 为顶点、指向 a 和 c 的两个三维向量之间的夹角（度）
     */
    public static double calculateAngle(NormalizedLandmark a, NormalizedLandmark b, NormalizedLandmark c) {
        double x1 = a.x() - b.x();
        double y1 = a.y() - b.y();
        double z1 = a.z() - b.z();
        double x2 = c.x() - b.x();
        double y2 = c.y() - b.y();
        double z2 = c.z() - b.z();
        // The dot product divided by both lengths gives the cosine, and acos turns it into an
        // angle; for a=(1,0,0), b=(0,0,0), c=(0,1,0) the dot product is 0, giving 90 degrees.
        double dotProduct = x1 * x2 + y1 * y2 + z1 * z2;
        double magnitude1 = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
        double magnitude2 = Math.sqrt(x2 * x2 + y2 * y2 + z2 * z2);
        // If a or c coincides with b, a length is zero and the result is NaN; otherwise it lies
        // between 0 and 180 degrees.
        return Math.toDegrees(Math.acos(dotProduct / (magnitude1 * magnitude2)));
    }

    /**
     * 计算人体各个部位的角度
     */
    public static Map<String, Double> calculateAngles(List<NormalizedLandmark> landmarks) {
        // The list needs at least 29 entries because index 28 is read, and a shorter list throws
        // IndexOutOfBoundsException; the vertex of each angle is the middle index, so right_arm is
        // measured at 14 between 12 and 16.
        Map<String, Double> angles = new HashMap<>();
        // 右肩
        double rightShoulderAngle = calculateAngle(landmarks.get(11), landmarks.get(12), landmarks.get(14));
        angles.put("right_shoulder", rightShoulderAngle);

        // 左肩
        double leftShoulderAngle = calculateAngle(landmarks.get(12), landmarks.get(11), landmarks.get(13));
        angles.put("left_shoulder", leftShoulderAngle);

        // 右手
        double rightArmAngle = calculateAngle(landmarks.get(12), landmarks.get(14), landmarks.get(16));
        angles.put("right_arm", rightArmAngle);

        // 左手
        double leftArmAngle = calculateAngle(landmarks.get(11), landmarks.get(13), landmarks.get(15));
        angles.put("left_arm", leftArmAngle);

        // 右髋
        double rightHipAngle = calculateAngle(landmarks.get(23), landmarks.get(24), landmarks.get(26));
        angles.put("right_hip", rightHipAngle);

        // 左髋
        double leftHipAngle = calculateAngle(landmarks.get(24), landmarks.get(23), landmarks.get(25));
        angles.put("left_hip", leftHipAngle);

        // 右腿
        double rightLegAngle = calculateAngle(landmarks.get(24), landmarks.get(26), landmarks.get(28));
        angles.put("right_leg", rightLegAngle);

        // 左腿
        double leftLegAngle = calculateAngle(landmarks.get(23), landmarks.get(25), landmarks.get(27));
        angles.put("left_leg", leftLegAngle);

        // 头
        double headAngle = calculateAngle(landmarks.get(11), landmarks.get(0), landmarks.get(12)); // 以鼻子为顶点，左右肩为两端
        angles.put("head", headAngle);

        return angles;
    }

}
