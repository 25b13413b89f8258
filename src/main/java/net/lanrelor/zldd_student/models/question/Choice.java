package net.lanrelor.zldd_student.models.question;

/**
 * One option of a single choice question: its key ("A", "B", ...) and its HTML content.
 */
public class Choice {
    private String key;
    private String content;

    public Choice(String key, String content) {
        this.key = key;
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return key + ": " + content;
    }
}
