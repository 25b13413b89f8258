/*
 * A mutable, package-private record of the current playback source and its buffering and seek
 * state. The isSameRoom overloads compare lesson ids, and optionally stream type, so callers can
 * tell whether a requested lesson is already loaded.
 */
package net.lanrelor.zldd_student.player;

class PlayInfo {

    /**
     * The allowed values for streamType.
     */
    static final int STREAM_TYPE_UNKNOWN = 0;
    static final int STREAM_TYPE_LIVE = 1;
    static final int STREAM_TYPE_REPLAY = 2;


    /**
     * 播放源类型
     */
    int streamType;

    /**
     * 课程 id
     */
    String courseId;
    /**
     * 教室 id
     */
    String lessonId;
    /**
     * 教室标题
     */
    String lessonTitle;
    /**
     * 视频 id
     */
    String videoId;
    int isFree;
    /**
     * 播放源 url
     */
    String streamUrl;
    /**
     * 播放源格式
     */
    String streamFormat;
    /**
     * 回放播放进度
     */
    long currentPositionMS;
    /**
     * 回放视频总时长
     */
    long totalLengthMS;
    /**
     * 是否在缓冲中
     */
    boolean isBuffering;
    /**
     * 是否在 seek 状态
     */
    boolean isSeeking;

    /**
     * Returns false for a null argument, even when the stored lessonId is also null.
     */
    boolean isSameRoom(String lessonId) {
        return lessonId != null && lessonId.equals(this.lessonId);
    }

    /**
     * Also requires the same stream type, so the live and replay streams of one lesson count as
     * different.
     */
    boolean isSameRoom(String lessonId, int streamType) {
        return lessonId != null && lessonId.equals(this.lessonId) && streamType == this.streamType;
    }
}
