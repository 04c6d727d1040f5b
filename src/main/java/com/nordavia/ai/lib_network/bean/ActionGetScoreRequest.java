/*
 * Request body sent for scoring one pose frame. The constructor stores the given map reference and
 * move id as they are, with no copy. There are no getters, so the fields are read only when the
 * object is serialized.
 */
package com.nordavia.ai.lib_network.bean;

import java.util.LinkedHashMap;

/**
 * 跟练评分 / 入镜检测的请求体：当前动作 id 与一帧的 33 个人体关键点（键 "0".."32"）。
 */
public class ActionGetScoreRequest {

    /**
     * LinkedHashMap keeps insertion order, so the JSON keys come out in the order the caller put
     * them, for example "0" through "32".
     */
    private LinkedHashMap<String, Point> points;
    private int move_id;

    public ActionGetScoreRequest(LinkedHashMap<String, Point> points, int move_id) {
        this.points = points;
        this.move_id = move_id;
    }

    /**
     * 一个关键点：坐标、可见度与存在概率。
     */
    public static class Point {
        private float x;
        private float y;
        private float z;
        private float visibility;
        private float presence;

        /**
         * No range or NaN checks are made; each value is serialized exactly as passed.
         */
        public Point(float x, float y, float z, float visibility, float presence) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.visibility = visibility;
            this.presence = presence;
        }
    }
}
