/*
 * Holds the images given as an answer, each an Item with a local uri or a remote URL, plus a
 * result code. Adding and removing go through synchronized methods that enforce the image limit
 * and reject repeated local uris. These methods return one of the listed codes instead of
 * throwing. The list constructor builds remote items from URL strings.
 */
package net.lanrelor.zldd_student.models.question;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lanrelor.zldd_student.base.Constants;

public class ImageAnswer extends Answer {
    public static final int ERR_TYPE_ERROR = -1;
    public static final int ERR_NUM_OF_IMAGE_EXCEEDED = -2;
    public static final int ERR_DUPLICATE_IMAGE = -3;
    public static final int ERR_NO_SUCH_INDEX = -4;
    public static final int OK = 0;

    private List<Item> answer = new ArrayList<>();
    /**
     * One of the constants above; the no-argument constructor starts it at ERR_TYPE_ERROR.
     */
    private int result;

    ImageAnswer() {
        this.result = ERR_TYPE_ERROR;
    }

    ImageAnswer(List<String> urls, int result) {
        for (String s : urls) {
            answer.add(new Item(s));
        }
        this.result = result;
    }

    /**
     * Returns the list itself, so changes made through it show up here without passing the limit
     * and duplicate checks.
     */
    public List<Item> getAnswer() {
        return answer;
    }

    /**
     * One entry per item, in item order; items built from a remote URL contribute null.
     */
    public List<Uri> getLocalAnswer() {
        List<Uri> uris = new ArrayList<>();
        for (Item item : answer) {
            uris.add(item.localAnswer);
        }
        return uris;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Same order as the items; items built from a uri contribute null unless a remote URL was set
     * later.
     */
    public List<String> getRemoteAnswer() {
        List<String> answers = new ArrayList<>();
        for (Item item : answer) {
            answers.add(item.remoteAnswer);
        }
        return answers;
    }

    /**
     * Synchronized so the size check, the duplicate check and the add act as one step. Duplicates
     * are compared by their Uri string; items with only a remote URL are no duplicates.
     */
    int appendUriAnswer(Uri uri) {
        synchronized (this) {
            // The limit is checked first, so on a full list even a repeated uri reports
            // ERR_NUM_OF_IMAGE_EXCEEDED.
            if (answer.size() >= Constants.MAX_IMAGES) {
                return ERR_NUM_OF_IMAGE_EXCEEDED;
            }

            Iterator<Item> it = answer.iterator();
            while (it.hasNext()) {
                Item a = it.next();
                if (a.localAnswer != null && a.localAnswer.toString().equals(uri.toString())) {
                    return ERR_DUPLICATE_IMAGE;
                }
            }

            answer.add(new Item(uri));
            return OK;
        }
    }

    /**
     * Same checks and codes as the one-argument form; the original path is kept on the new item.
     */
    int appendUriAnswer(Uri uri, String originalPath) {
        synchronized (this) {
            if (answer.size() >= Constants.MAX_IMAGES) {
                return ERR_NUM_OF_IMAGE_EXCEEDED;
            }

            Iterator<Item> it = answer.iterator();
            while (it.hasNext()) {
                Item a = it.next();
                if (a.localAnswer != null && a.localAnswer.toString().equals(uri.toString())) {
                    return ERR_DUPLICATE_IMAGE;
                }
            }

            answer.add(new Item(uri, originalPath));
            return OK;
        }
    }

    int removeUriAnswer(int index) {
        synchronized (this) {
            // Example: with 3 items, index 3 returns ERR_NO_SUCH_INDEX. A negative index is not
            // caught here, so List.remove throws. After a removal, later items shift down one
            // place.
            if (answer.size() <= index) {
                return ERR_NO_SUCH_INDEX;
            }
            answer.remove(index);
            return OK;
        }
    }

    @Override
    float getScore() {
        return 0;
    }

    /**
     * Either a local uri (optionally with its original path) or a remote URL. The localOriginalPath
     * and compressedFile fields hold the original path and the compressed copy.
     */
    public class Item {
        Item(Uri local) {
            this.localAnswer = local;
        }

        Item(Uri local, String originalPath) {
            this.localAnswer = local;
            this.localOriginalPath = originalPath;
        }

        Item(String remote) {
            this.remoteAnswer = remote;
        }

        Uri localAnswer = null;
        String remoteAnswer = null;

        String localOriginalPath = null;
        File compressedFile = null;

        public Uri getLocalAnswer() {
            return localAnswer;
        }

        public void setLocalAnswer(Uri localAnswer) {
            this.localAnswer = localAnswer;
        }

        public String getRemoteAnswer() {
            return remoteAnswer;
        }

        public void setRemoteAnswer(String remoteAnswer) {
            this.remoteAnswer = remoteAnswer;
        }

        public String getLocalOriginalPath() {
            return localOriginalPath;
        }

        public void setLocalOriginalPath(String localOriginalPath) {
            this.localOriginalPath = localOriginalPath;
        }

        public File getCompressedFile() {
            return compressedFile;
        }

        public void setCompressedFile(File compressedFile) {
            this.compressedFile = compressedFile;
        }
    }
}
