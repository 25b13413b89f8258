/*
 * Extends PLMediaPlayer with a record of which playback positions were reached, kept as merged
 * ranges. Callers feed positions through recordPosition. Once more than a minute has passed since
 * the last report, the listener's onReport runs and the ranges are then cleared. This means
 * statsString, read inside onReport, holds the ranges seen since the previous report.
 */
package net.lanrelor.zldd_student.media;

import android.content.Context;
import android.util.Log;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ZPLMediaPlayer extends PLMediaPlayer {
    @SuppressWarnings("unused")
    private static final String TAG = "ZPLMediaPlayer";
    private SegmentCollection segments;
    private int recordCount = 0;
    private long lastTimeReport = Calendar.getInstance().getTimeInMillis();
    private OnReportListener onReportListener = null;
    private String instanceId = UUID.randomUUID().toString();

    public ZPLMediaPlayer(Context context) {
        super(context);
        segments = new SegmentCollection();
    }

    public ZPLMediaPlayer(Context context, AVOptions options) {
        super(context, options);
        segments = new SegmentCollection();
    }

    public interface OnReportListener {
        void onReport();
    }

    public String statsString() {
        return segments.toString();
    }

    /**
     * Every 20th call logs the ranges. The clock resets at each due report even with no listener,
     * but the ranges are cleared only after a listener has run, so without one they keep growing.
     */
    public void recordPosition(long pos) {
        segments.addPosition(pos);
        recordCount++;

        // debug log
        if (recordCount % 20 == 0) {
            Log.i(TAG, "recordPosition: " + segments.toString());
        }

        long time = Calendar.getInstance().getTimeInMillis();
        if (time - lastTimeReport > 60000) {
            lastTimeReport = time;
            if (onReportListener != null) {
                onReportListener.onReport();
                segments.clear();
            }
        }
    }

    public void setOnReportListener(OnReportListener onReportListener) {
        this.onReportListener = onReportListener;
    }


    private class SegmentCollection {
        private List<Segment> mSegments;
        private long threshold = 100;
        private long mergeThreshold = 1000;

        SegmentCollection() {
            mSegments = new ArrayList<>();
        }

        /**
         * Scans the ranges in order. A position within threshold of a range's start widens that
         * range, and one within threshold of an end extends it; either case ends the call. While
         * scanning, a range whose start lies within threshold of the previous kept range's end is
         * folded into it. Example: [0-550, 600-900] with pos 5000 folds to [0-900] and then adds
         * 5000-5000; pos 550 on [0-500] gives [0-550].
         */
        void addPosition(long pos) {
            Segment toAdd = new Segment(pos, pos);
            Segment last = null;
            for (Iterator<Segment> it = mSegments.iterator(); it.hasNext(); ) {
                Segment s = it.next();
                if (Math.abs(s.start - pos) < threshold) {
                    s.start = s.start < pos ? s.start : pos;
                    s.end = s.end > pos ? s.end : pos;
                    return;
                }
                if (Math.abs(s.end - pos) < threshold) {
                    s.end = s.end > pos ? s.end : pos;
                    return;
                }
                if (last != null && Math.abs(last.end - s.start) < threshold) {
                    last.end = s.end;
                    it.remove();
                } else {
                    last = s;
                }
            }
            // A position near no range starts a range of its own, e.g. after a seek.
            mSegments.add(toAdd);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Segment s : mSegments) {
                sb.append(s.toString());
                sb.append(",");
            }
            return sb.toString();
        }

        public void clear() {
            mSegments.clear();
        }
    }

    private class Segment {
        private long start, end;

        /**
         * Swaps the bounds if they are given in reverse, so start is never above end.
         */
        private Segment(long s, long e) {
            if (s <= e) {
                start = s;
                end = e;
            } else {
                start = e;
                end = s;
            }
        }

        @Override
        public String toString() {
            return "" + start + "-" + end;
        }
    }
}
