/*
 * A serializable holder for one content string, with a getter and a setter.
 */
package model;

import java.io.Serializable;

public class RemoteData implements Serializable {
    private String content;

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
