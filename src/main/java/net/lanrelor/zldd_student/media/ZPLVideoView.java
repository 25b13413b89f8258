/*
 * Keeps the video view's record of reached playback positions as ranges merged within 100 units of
 * each other, and times reports on the wall clock. Each recordPosition call folds one position
 * into the ranges. When more than 60000 ms have passed since the last report or since
 * construction, the listener's onReport runs and the ranges are then emptied. Each view gets a
 * fresh random instanceId at construction.
 */
package net.lanrelor.zldd_student.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.pili.pldroid.player.widget.PLVideoView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * A wrapper of PLVideoView.
 * ZPLVideoView records the positions of the video player passed to recordPosition.
 * ZPLVideoView also supplies a listener OnReportListener, which is notified when a report is due.
 */

public class ZPLVideoView extends PLVideoView {
    @SuppressWarnings("unused")
    private static final String TAG = "ZPLVideoView";
    private OnReportListener onReportListener = null;
    private SegmentCollection segments;
    private int recordCount = 0;
    private String instanceId;
    /**
     * Starts at construction time, so the first report can come no sooner than a minute after the
     * view is built.
     */
    private long lastTimeReport = Calendar.getInstance().getTimeInMillis();

    public interface OnReportListener {
        void onReport();
    }

    public ZPLVideoView(Context context) {
        super(context);
        segments = new SegmentCollection();
        instanceId = UUID.randomUUID().toString();
    }

    public ZPLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        segments = new SegmentCollection();
        instanceId = UUID.randomUUID().toString();
    }

    public ZPLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        segments = new SegmentCollection();
        instanceId = UUID.randomUUID().toString();
    }

    public ZPLVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        segments = new SegmentCollection();
        instanceId = UUID.randomUUID().toString();
    }

    public void setOnReportListener(OnReportListener onReportListener) {
        this.onReportListener = onReportListener;
    }

    /**
     * Logs the ranges on every 20th call. onReport runs before clear, so the listener can still
     * read statsString. If no listener is set, the timer still resets but the ranges are kept.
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

    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Puts a comma after each range, e.g. "0-900,5000-5000,"; the string is empty when no range is
     * held.
     */
    public String statsString() {
        return segments.toString();
    }

    private class SegmentCollection {
        private List<Segment> mSegments;
        private long threshold = 100;
        private long mergeThreshold = 1000;

        SegmentCollection() {
            mSegments = new ArrayList<>();
        }

        /**
         * Example: with ranges [0-500], position 550 lies 50 from the end and stretches it to
         * 0-550, while 2000 matches nothing and adds 2000-2000. A range is folded into the
         * previous kept one when its start lies within threshold of that one's end, during the
         * same scan. Only ranges passed before a match are checked this way.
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
